/*
 * Each method except debug writes to android.util.Log at once, then hands the line to toFile,
 * which appends it only while a non-null file is set. setPrintFilePath(null) closes the debug log
 * again.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger. A debug log file (SdkUtil.createNewDebugLogFile) opens the debug log: debug
 * lines are then written to android.util.Log and, like every other line, appended to the file.
 * Messages are formatted only when arguments are given.
 */
public class LogUtil {
    private static final String TAG = "MGPA";
    private static volatile File sPrintFile;

    public static void setPrintFilePath(File file) {
        sPrintFile = file;
    }

    public static boolean isDebugLogOpen() {
        return sPrintFile != null;
    }

    /**
     * d and e take their own tag and, unlike debug, log to Logcat even when no file is set.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        toFile("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        toFile("E", tag, msg);
    }

    public static void debug(String fmt, Object... args) {
        if (!isDebugLogOpen()) {
            return;
        }
        String msg = format(fmt, args);
        Log.d(TAG, msg);
        toFile("D", TAG, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
        toFile("I", TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
        toFile("W", TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
        toFile("E", TAG, msg);
    }

    public static void error(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
        // The file gets only the throwable's toString(), so the stack trace reaches Logcat but not
        // the file.
        toFile("E", TAG, msg + " " + throwable);
    }

    static String format(String fmt, Object... args) {
        // Without arguments the text is returned unformatted, so a literal % in a plain message is
        // kept; a format that fails with arguments also falls back to the raw text, and a null fmt
        // becomes "null".
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(Locale.ENGLISH, fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }

    /**
     * Synchronized so that lines written from different threads do not interleave; the file is
     * reopened in append mode for each line, and a failed write drops that line silently.
     */
    private static synchronized void toFile(String level, String tag, String msg) {
        File file = sPrintFile;
        if (file == null) {
            return;
        }
        try (Writer writer = new FileWriter(file, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // a lost log line is not reported
        }
    }
}
