package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * Log of the policy screen, under one tag.
 */
public class MSDKPolicyLog {
    private static final String TAG = "MSDKPolicy";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
