/*
 * Static logging facade. Every call forwards to one replaceable IDownloadLogger, which by default
 * writes to Android Log. setLogger swaps the implementation for all later calls in the process.
 */
package com.tencent.tkd.downloader.utils;

import android.util.Log;

/**
 * 下载器框架日志接口
 */
public final class DownloadLogger {
    /**
     * Default backend: debug, info, warn and error map to Log.d, Log.i, Log.w and Log.e with the
     * same tag.
     */
    private static IDownloadLogger logger = new IDownloadLogger() {
        @Override
        public final void d(final String tag, final String msg) {
            Log.d(tag, msg);
        }

        @Override
        public final void e(final String tag, final String msg) {
            Log.e(tag, msg);
        }

        @Override
        public final void e(final String tag, final String msg, final Throwable ex) {
            Log.e(tag, msg, ex);
        }

        @Override
        public final void i(final String tag, final String msg) {
            Log.i(tag, msg);
        }

        @Override
        public final void w(final String tag, final String msg) {
            Log.w(tag, msg);
        }

        @Override
        public final void w(final String tag, final Throwable ex) {
            Log.w(tag, ex);
        }
    };

    /**
     * Passing null makes every later logging call throw NullPointerException.
     */
    public static void setLogger(final IDownloadLogger logger) {
        DownloadLogger.logger = logger;
    }

    public static void debug(String tag, String msg) {
        logger.d(tag, msg);
    }

    public static void error(final String tag, final String msg, final Throwable ex) {
        logger.e(tag, msg, ex);
    }

    public static void warn(final String tag, final String msg) {
        logger.w(tag, msg);
    }

    public static void info(final String tag, final String msg) {
        logger.i(tag, msg);
    }
}
