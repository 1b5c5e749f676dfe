package com.syrotro.gcloud.msdk.popup.utils;

import org.json.JSONObject;

/**
 * Null-safe reads of one JSON value: a missing key, a null object or a value of another type gives
 * the default.
 */
public class JsonUtils {

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        return jsonObject == null ? defaultValue : jsonObject.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        return jsonObject == null ? defaultValue : jsonObject.optLong(key, defaultValue);
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.optString(key, defaultValue);
    }
}
