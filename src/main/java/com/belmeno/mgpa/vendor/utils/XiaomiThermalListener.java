/*
 * Forwards thermal control level changes from the booster SDK to the owner's listener as
 * TEMPERATURE_LEVEL, so level 3 is sent as "3".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.GameBoosterEngineCallback;

public final class XiaomiThermalListener implements GameBoosterEngineCallback {

    public final XiaomiVendorBridge owner;

    public XiaomiThermalListener(XiaomiVendorBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onThermalControlChanged(int level) {
        owner.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(level));
    }
}
