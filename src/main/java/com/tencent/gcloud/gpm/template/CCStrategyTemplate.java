package com.tencent.gcloud.gpm.template;

import org.json.JSONObject;

/**
 * A cloud-control strategy: values read by key, with the caller's default for a missing key.
 */
public class CCStrategyTemplate {
    private final JSONObject values;

    public CCStrategyTemplate(JSONObject values) {
        this.values = values == null ? new JSONObject() : values;
    }

    public boolean getBool(String key, boolean defaultValue) {
        return values.optBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return values.optInt(key, defaultValue);
    }

    /** defaultValue when the key is absent, errorValue when its value is not a string. */
    public String getString(String key, String defaultValue, String errorValue) {
        Object value = values.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return value instanceof String ? (String) value : errorValue;
    }
}
