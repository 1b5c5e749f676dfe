/*
 * Formats HttpDns log messages from printf-style arguments. It passes each message, with an
 * optional throwable, to a single AndroidLogNode under the tag "HttpDns".
 */
package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

import java.util.Locale;

/**
 * HttpDns日志，默认输出到AndroidLogNode
 */
public final class DnsLog {

    private static final String TAG = "HttpDns";

    private static final ILogNode node = new AndroidLogNode();

    private DnsLog() {
    }

    public static void d(String fmt, Object... args) {
        println(Log.DEBUG, null, fmt, args);
    }

    public static void i(String fmt, Object... args) {
        println(Log.INFO, null, fmt, args);
    }

    public static void w(Throwable tr, String fmt, Object... args) {
        println(Log.WARN, tr, fmt, args);
    }

    public static void e(Throwable tr, String fmt, Object... args) {
        println(Log.ERROR, tr, fmt, args);
    }

    private static void println(int level, Throwable tr, String fmt, Object... args) {
        String msg;
        try {
            // Locale.US keeps number formatting independent of the device locale. With no
            // arguments, or if formatting throws, the raw format string is logged instead.
            msg = (args == null || args.length == 0) ? fmt : String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            msg = fmt;
        }
        node.println(level, TAG, msg, tr);
    }
}
