package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/**
 * The vendor settings of the cloud config: the vendor bridge config and the SSP config, each a text
 * handed unchanged to VendorBridgeManager.
 */
public class CloudSettings {
    private final String vendorBridgeConfig;
    private final String sspConfig;

    public CloudSettings(String vendorBridgeConfig, String sspConfig) {
        this.vendorBridgeConfig = vendorBridgeConfig;
        this.sspConfig = sspConfig;
    }

    public static CloudSettings parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new CloudSettings(textOf(json, "vendorBridge"), textOf(json, "ssp"));
    }

    // A nested object or array is handed on as its JSON text.
    private static String textOf(JSONObject json, String key) {
        Object v = json.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    public String getVendorBridgeConfig() {
        return vendorBridgeConfig;
    }

    public String getSspConfig() {
        return sspConfig;
    }
}
