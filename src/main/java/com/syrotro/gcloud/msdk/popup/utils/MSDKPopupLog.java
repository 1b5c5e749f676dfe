package com.syrotro.gcloud.msdk.popup.utils;

import android.util.Log;

/**
 * Log of the popup library, under one tag.
 */
public class MSDKPopupLog {
    private static final String TAG = "MSDKPopup";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
