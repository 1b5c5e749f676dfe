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

    /** defIfMissing when the key is absent, defIfEmpty when its value is empty. */
    public String getString(String key, String defIfMissing, String defIfEmpty) {
        if (!values.has(key) || values.isNull(key)) {
            return defIfMissing;
        }
        String value = values.optString(key);
        return value.isEmpty() ? defIfEmpty : value;
    }
}
