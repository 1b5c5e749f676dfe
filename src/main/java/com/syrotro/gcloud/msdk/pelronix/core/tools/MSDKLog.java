package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.util.Log;

/**
 * Log of the MSDK platform. d is written only in debug mode; closing the log mutes everything.
 * Each line reads "[gameID][seqId] msg". The XLog flag is kept only: no XLog ships here.
 */
public class MSDKLog {
    private static final String TAG = "MSDKPIX";

    private static volatile boolean isDebug = false;
    private static volatile boolean isCloseLog = false;
    private static volatile boolean isUseXLog = false;
    private static volatile int gameID = 0;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void setIsCloseLog(boolean close) {
        isCloseLog = close;
    }

    public static void setIsUseXLog(boolean useXLog) {
        isUseXLog = useXLog;
    }

    public static void setGameID(int id) {
        gameID = id;
    }

    private static String format(String seqId, String msg) {
        return "[" + gameID + "][" + (seqId == null ? "" : seqId) + "] " + msg;
    }

    public static void d(String seqId, String msg) {
        if (isCloseLog || !isDebug) {
            return;
        }
        Log.d(TAG, format(seqId, msg));
    }

    public static void w(String seqId, String msg) {
        if (isCloseLog) {
            return;
        }
        Log.w(TAG, format(seqId, msg));
    }

    public static void e(String seqId, String msg) {
        if (isCloseLog) {
            return;
        }
        Log.e(TAG, format(seqId, msg));
    }
}
