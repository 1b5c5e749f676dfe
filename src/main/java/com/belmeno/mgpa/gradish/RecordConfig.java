/*
 * Holds two integer settings, first and init, both 1 by default, filled from JSON.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class RecordConfig {

    private static final String DEVICE_TOKEN_KEY = Constants.PREFIX + "_deviceToken";

    public int first = 1;
    public int init = 1;

    public boolean parseConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }

        try {
            // A missing key resets the field to 1, not to its earlier value.
            this.first = jsonObject.optInt("first", 1);
            this.init = jsonObject.optInt("init", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
