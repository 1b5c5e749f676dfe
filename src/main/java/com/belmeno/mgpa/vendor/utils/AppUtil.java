package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

/**
 * The application context of the vendor bridges: the toolkit's, which VendorBridgeManager.checkAvailableVendorBridge
 * also sets.
 */
public final class AppUtil {

    public static void init(Context context) {
        com.belmeno.mgpa.toolkit.util.AppUtil.init(context);
    }

    public static Context getAppContext() {
        return com.belmeno.mgpa.toolkit.util.AppUtil.getAppContext();
    }

    public static String getGamePackageName() {
        return com.belmeno.mgpa.toolkit.util.AppUtil.getGamePackageName();
    }
}
