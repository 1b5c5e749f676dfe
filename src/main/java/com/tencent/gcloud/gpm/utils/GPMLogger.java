/*
 * Writes warning and error messages to the Android log under the fixed tag "GPM".
 */
package com.tencent.gcloud.gpm.utils;

import android.util.Log;

public final class GPMLogger {
    private static final String TAG = "GPM";

    private GPMLogger() {
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
