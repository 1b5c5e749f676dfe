package app.sdk.log;

import android.util.Log;

/**
 * The SDK's log: silent until SdkApi.setLogEnabled(true). The int argument is the caller's
 * category of the line (0 for SdkState's lines); it does not change where the line goes.
 */
public class SdkLog {
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        SdkLog.enabled = enabled;
    }

    public static void log(String tag, int type, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logWarning(String tag, int type, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
