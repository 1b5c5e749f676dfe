/*
 * Forwards key/value pairs pushed by the booster SDK to the owner's listener, typed as a VendorKey
 * when the key is known.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.SystemCallback;

public final class XiaomiSystemCallback implements SystemCallback {

    public final XiaomiVendorBridge owner;

    public XiaomiSystemCallback(XiaomiVendorBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void systemCallback(String key, String value) {
        try {
            LogUtil.debug("xiaomi system callback key %s  value: %s ", String.valueOf(key), value);

            VendorKey xiaomiKey = VendorKey.getVendorKey(key);
            // Keys that getVendorKey maps to UNKNOWN are passed with the raw string key through
            // the listener's String overload, so unrecognised keys still reach it.
            if (xiaomiKey != VendorKey.UNKNOWN) {
                owner.listener.onUpdatePhoneInfo(xiaomiKey, value);
            } else {
                owner.listener.onUpdatePhoneInfo(key, value);
            }

        } catch (Exception e) {
            // Any exception, including one from a null owner listener, is logged and swallowed.
            LogUtil.debug("xiaomi system callback exception.");
        }
    }
}
