/*
 * Formats a message, prefixes it with the TIMZ tag and sends it to the registered DebugListener,
 * or to standard output while none is set.
 */
package com.belmeno.mgpa.gradish;

public class TimzLogger {

    private static final String TAG = "TIMZ";

    private static DebugListener logger = null;

    public static void setLogger(DebugListener logger) {
        TimzLogger.logger = logger;
    }

    public static void log(String format, Object... args) {
        String content = String.format(format, args);
        if (logger != null) {
            logger.debug(String.format("%s: %s", TAG, content));
        } else {
            System.out.println(String.format("%s: %s", TAG, content));
        }
    }
}
