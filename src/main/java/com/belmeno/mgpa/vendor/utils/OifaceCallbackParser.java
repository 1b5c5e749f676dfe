package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Parses callback content of the oiface service for an OppoOifaceBridge and reports it through
 * that bridge's listener.
 */
public final class OifaceCallbackParser implements SdkCallback {
    public final OppoOifaceBridge owner;

    @Override
    public final void onEvent(String content) {
        OppoOifaceBridge oifaceBridge = this.owner;
        try {
            LogUtil.debug("oppo oiface callback content: %s", content);
            JSONObject jSONObject = new JSONObject(content);
            // Checks run in order and the first match wins; a message with both IsSupport and
            // cpuLevel is only reported as STRATEGY_SUPPORT.
            if (jSONObject.has("IsSupport")) {
                oifaceBridge.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            } else if (jSONObject.has("cpuLevel")) {
                // cpuLevel is reported under TEMPERATURE_LEVEL.
                oifaceBridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, jSONObject.getString("cpuLevel"));
                return;
            } else if (jSONObject.has(VendorKey.STA_STATUS.getKeyStr())) {
                oifaceBridge.listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, jSONObject.getString(VendorKey.STA_STATUS.getKeyStr()));
                return;
            } else if (jSONObject.has(VendorKey.AVAILABLE_BSS_LIST.getKeyStr())) {
                oifaceBridge.listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, jSONObject.getString(VendorKey.AVAILABLE_BSS_LIST.getKeyStr()));
                return;
            } else {
                // Otherwise each field goes under its VendorKey when known, else under its raw
                // name.
                Iterator keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String str = (String) keys.next();
                    VendorKey vendorKey2 = VendorKey.getVendorKey(str);
                    if (vendorKey2 != VendorKey.UNKNOWN) {
                        oifaceBridge.listener.onUpdatePhoneInfo(vendorKey2, jSONObject.getString(str));
                    } else {
                        oifaceBridge.listener.onUpdatePhoneInfo(str, jSONObject.getString(str));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("oppo oiface callback content parse json exception.");
        }
    }

    public OifaceCallbackParser(OppoOifaceBridge oifaceBridge) {
        this.owner = oifaceBridge;
    }
}
