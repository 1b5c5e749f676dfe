package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;

/**
 * Platform settings from assets/MSDKConfig.ini (read through ConfigManager; sections are ignored).
 * Keys: MSDK_DEBUG, MSDK_LOG_CLOSE, MSDK_USE_XLOG ("1" or "true"), MSDK_GAME_ID (digits), and any
 * other key through getValue. The context is the current Application, as no caller passes one.
 */
public class MSDKPIXINI {
    private static final String KEY_DEBUG = "MSDK_DEBUG";
    private static final String KEY_LOG_CLOSE = "MSDK_LOG_CLOSE";
    private static final String KEY_USE_XLOG = "MSDK_USE_XLOG";
    private static final String KEY_GAME_ID = "MSDK_GAME_ID";

    private static ConfigManager config() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return ConfigManager.getInstance(app);
            }
        } catch (Exception e) {
            MSDKLog.e("", "MSDKPIXINI get application failed : " + e);
        }
        return null;
    }

    public static String getValue(String key, String def) {
        ConfigManager config = config();
        String value = config == null ? null : config.allValues.get(key);
        return value == null ? def : value;
    }

    private static boolean getBoolean(String key) {
        String value = getValue(key, "");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean isDebug() {
        return getBoolean(KEY_DEBUG);
    }

    public static boolean isClose() {
        return getBoolean(KEY_LOG_CLOSE);
    }

    public static boolean isUseXLog() {
        return getBoolean(KEY_USE_XLOG);
    }

    /**
     * 0 when the key is missing or not a number.
     */
    public static int getGameID() {
        try {
            return Integer.parseInt(getValue(KEY_GAME_ID, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
