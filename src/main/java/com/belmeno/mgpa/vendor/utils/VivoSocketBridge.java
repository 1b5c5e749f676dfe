/*
 * Receives JSON messages from a socket-based SDK and turns them into phone-info updates. Support
 * messages are forwarded whole under the strategy-support key. Otherwise each field is dispatched
 * separately: it is mapped to a vendor key when its parsed name has a known index, and reported
 * under its raw name when it does not.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

public final class VivoSocketBridge extends SocketBridge {
    @Override
    public final String getSdkName() {
        return "perfsdkmon";
    }

    @Override
    public final void onSocketMessage(String content) {
        try {
            LogUtil.debug("vivo socket type: %s, receive content: %s", VendorBridgeType.VIVO_SOCKET.getName(), content);
            JSONObject json = new JSONObject(content);
            // Any one of the three markers is enough, and the whole raw JSON becomes the value
            // rather than a single field.
            if (json.has("IsSupport") || json.has("SupportFunc") || json.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                this.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // A field that getString cannot read ends the loop through the catch, so later
                // fields go unreported.
                dispatchField(name, json.getString(name));
            }
        } catch (Exception e) {
            LogUtil.debug("vivo socket content parse json exception.");
        }
    }

    // Known vivo fields are reported under their vendor key, all others under their own name.
    public final void dispatchField(String name, String value) {
        VendorKey vendorKey;
        // Only indexes 1, 2, 5, 6 and 7 map to vendor keys; every other index falls through to the
        // raw-name report.
        switch (VivoKeyIndex.indexOf(VivoKeyParser.parse(name))) {
            case 1:
                vendorKey = VendorKey.DEVICE_TEMP;
                break;
            case 2:
                vendorKey = VendorKey.TEMPERATURE_LEVEL;
                break;
            case 5:
                vendorKey = VendorKey.UNIQUE_ID;
                break;
            case 6:
                vendorKey = VendorKey.SuperResolution;
                break;
            case 7:
                vendorKey = VendorKey.FrameInterpolation;
                break;
            default:
                this.listener.onUpdatePhoneInfo(name, value);
                return;
        }
        this.listener.onUpdatePhoneInfo(vendorKey, value);
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_SOCKET;
    }
}
