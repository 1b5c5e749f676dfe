/*
 * Gate in front of android.util.Log. Each of v, d, i, w and e writes only when the shared level is
 * at or below its own priority, so raising the level hides the lower ones. level is volatile, so a
 * change made by setLevel or closeAllLogMode on one thread is seen by logging on other threads.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

import java.io.File;

/**
 * android.util.Log behind a level threshold (the android.util.Log levels: 2 verbose ... 6 error).
 */
public class LogUtil {
    private static final int DEFAULT_LEVEL = Log.INFO;
    /**
     * For example, at the default INFO (4), d (3) is dropped while i, w and e are written.
     */
    private static volatile int level = DEFAULT_LEVEL;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    /** The debug mode is on while its marker file exists. */
    public static boolean checkDebugLogFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static void closeAllLogMode() {
        level = DEFAULT_LEVEL;
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
