package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

/**
 * The application context of the vendor bridges, set by VendorBridgeManager.checkAvailableVendorBridge.
 */
public final class AppUtil {
    private static volatile Context sAppContext;

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sAppContext = (app != null) ? app : context;
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getGamePackageName() {
        return sAppContext == null ? null : sAppContext.getPackageName();
    }
}
