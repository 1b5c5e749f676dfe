package com.belmeno.mgpa;

import android.content.Context;

/**
 * Stand-in for the JNI bridge of the performance SDK's native library, which is not part of this
 * build. It loads nothing and answers every call as "not available": the library does not load,
 * ids and the key are null, int results -1, booleans false.
 */
public class MGPANative {

    public static boolean tryLoadLibrary() {
        return false;
    }

    public static String getKey() {
        return null;
    }

    public static String yje_v8(Context context) {
        return null;
    }

    public static String zkf_v8(Context context) {
        return null;
    }

    public static void handleInit(String appKeyMd5, String packageName, String serverAddress, int serverPort, int gameId) {
    }

    public static int handleHandshake(String token, String secret, int channelId, String cipher) {
        return -1;
    }

    public static int handleHeartBeat() {
        return -1;
    }

    public static int handleClose() {
        return -1;
    }

    public static int handleUpdateTuples(String classIds) {
        return -1;
    }

    public static int handleReportData(String data, String folder) {
        return -1;
    }

    public static boolean isRouterSupported(String currentFileCachePath, int majorVersion, int minorVersion, boolean isFirstStartUp) {
        return false;
    }

    public static boolean isRouterAvailable() {
        return false;
    }

    public static long getThreadAffinity(int tid, int coreCount) {
        return -1;
    }

    public static boolean setThreadAffinity(int tid, int[] cpus, int cpuCount) {
        return false;
    }
}
