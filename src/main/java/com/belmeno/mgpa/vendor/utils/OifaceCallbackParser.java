/*
 * Turns each JSON callback string from the oiface service into onUpdatePhoneInfo calls on the
 * owning bridge's listener. Capability, cpuLevel, STA status and BSS list keys are checked in that
 * order, and only the first one found is reported, as a single update. Content with none of them
 * sends every field, under its VendorKey or under its own name. Content that fails to parse is
 * only logged.
 */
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
        try {
            LogUtil.debug("oppo oiface callback content: %s", content);
            JSONObject json = new JSONObject(content);
            if (json.has("IsSupport")) {
                // The whole content goes on, not one field, so the listener gets every capability
                // field together.
                owner.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            } else if (json.has("cpuLevel")) {
                // cpuLevel is reported as TEMPERATURE_LEVEL, e.g. {"cpuLevel":"3"} gives "3".
                owner.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, json.getString("cpuLevel"));
                return;
            } else if (json.has(VendorKey.STA_STATUS.getKeyStr())) {
                owner.listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, json.getString(VendorKey.STA_STATUS.getKeyStr()));
                return;
            } else if (json.has(VendorKey.AVAILABLE_BSS_LIST.getKeyStr())) {
                owner.listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, json.getString(VendorKey.AVAILABLE_BSS_LIST.getKeyStr()));
                return;
            } else {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    VendorKey vendorKey = VendorKey.getVendorKey(name);
                    if (vendorKey != VendorKey.UNKNOWN) {
                        owner.listener.onUpdatePhoneInfo(vendorKey, json.getString(name));
                    } else {
                        owner.listener.onUpdatePhoneInfo(name, json.getString(name));
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through the field loop ends it, and fields already sent stay sent.
            LogUtil.debug("oppo oiface callback content parse json exception.");
        }
    }

    public OifaceCallbackParser(OppoOifaceBridge oifaceBridge) {
        this.owner = oifaceBridge;
    }
}
