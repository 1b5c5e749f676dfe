/*
 * Gates Android logging on a static threshold that starts at WARN, so error messages print while
 * verbose ones are suppressed.
 */
package com.belmeno.mgpa.gradish;

import android.util.Log;

public final class DebugLog {

    private static int level = Log.WARN;

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }
}
