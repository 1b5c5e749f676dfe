/*
 * Reads ROM and software version strings from JSON into public fields.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class VersionConfig {

    private static final String CONFIG_KEY = TgpaConstants.TAG + "_versionPropertyConfig";
    public String romVersion;
    public String softwareVersion;

    /**
     * optString gives empty strings for absent keys. Null input leaves both fields unchanged and
     * returns false.
     */
    public boolean parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            romVersion = jsonObject.optString("rom");
            softwareVersion = jsonObject.optString("software");
            return true;
        }
        return false;
    }
}
