package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import com.belmeno.mgpa.vendor.IVendorBridge;

import java.util.Locale;

/**
 * Log of the vendor bridges: through the host's LogTool when one is set (debug lines only in its
 * debug mode), otherwise to android.util.Log. Messages are formatted only when arguments are
 * given, so JSON text holding '%' can be logged as it is.
 */
public final class LogUtil {
    private static final String TAG = "VendorBridge";
    private static volatile IVendorBridge.LogTool sProxy;

    public static void setProxy(IVendorBridge.LogTool logTool) {
        sProxy = logTool;
    }

    public static void debug(String fmt, Object... args) {
        IVendorBridge.LogTool proxy = sProxy;
        if (proxy != null) {
            if (proxy.isDebugMode()) {
                proxy.debug(format(fmt, args));
            }
            return;
        }
        Log.d(TAG, format(fmt, args));
    }

    public static void print(String fmt, Object... args) {
        IVendorBridge.LogTool proxy = sProxy;
        if (proxy != null) {
            proxy.print(format(fmt, args));
            return;
        }
        Log.i(TAG, format(fmt, args));
    }

    public static void error(String msg) {
        IVendorBridge.LogTool proxy = sProxy;
        if (proxy != null) {
            proxy.error(msg);
            return;
        }
        Log.e(TAG, String.valueOf(msg));
    }

    static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(Locale.ENGLISH, fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }
}
