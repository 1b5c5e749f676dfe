/*
 * Writes engine log lines under one tag: Warn and Error at fixed priorities, and OutPutLog at the
 * level's priority with the group name in brackets.
 */
package com.pelronix.embedded;

import android.util.Log;

/**
 * Log output of the embedded engine, Java side and native side (OnJniLog).
 */
public class PxLog {
    private static final String TAG = "PxEmbed";

    public static void Warn(String strMsg) {
        Log.w(TAG, strMsg);
    }

    public static void Error(String strMsg) {
        Log.e(TAG, strMsg);
    }

    public static boolean OutPutLog(EPxLogGroupType eLogGroupType, EPxLogLevelType eLogLevelType, String strMsg) {
        // A null level falls back to INFO.
        int nPriority = (eLogLevelType != null) ? eLogLevelType.mPriority : Log.INFO;
        Log.println(nPriority, TAG, "[" + eLogGroupType + "] " + strMsg);
        return true;
    }
}
