/*
 * Current-time helpers: wall-clock text in a given pattern with English locale names, and the
 * epoch milliseconds as decimal text.
 */
package com.belmeno.mgpa.toolkit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public enum DatePattern {
        PATTERN2("yyyy-MM-dd HH:mm:ss");

        private final String format;

        DatePattern(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    /**
     * A new SimpleDateFormat is built per call because that class is not thread-safe; an invalid
     * pattern throws IllegalArgumentException.
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    public static String getCurrentTimeStampMillis() {
        return String.valueOf(System.currentTimeMillis());
    }
}
