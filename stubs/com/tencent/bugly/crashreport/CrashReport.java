// Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport.CrashReport): nothing is
// uploaded anywhere; it keeps whether reporting is on and logs each call under the tag
// "CrashReport".
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean enabled;
    private static boolean nativeReport;

    public static class UserStrategy {
        private String appChannel;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }
    }

    /**
     * Unlike Bugly, which installs its crash handlers here, this stub installs none and only sets
     * its two flags and logs.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        enabled = true;
        nativeReport = true;
        Log.i(TAG, "initCrashReport appId:" + appId + " debug:" + isDebug + " channel:" + (strategy == null ? null : strategy.appChannel));
    }

    public static void closeNativeReport() {
        nativeReport = false;
        Log.i(TAG, "closeNativeReport");
    }

    public static void closeBugly() {
        enabled = false;
        Log.i(TAG, "closeBugly");
    }

    public static void enableBugly(boolean enable) {
        enabled = enable;
        Log.i(TAG, "enableBugly " + enable);
    }
}
