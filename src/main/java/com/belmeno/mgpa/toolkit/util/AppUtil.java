/*
 * Keeps one application Context and derives the package name, version name and code, and external
 * files directory from it; each getter answers null, or -1 for the version code, until init has
 * stored a context.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;

/**
 * Holds the application context, set once at the app's (or the SDK's) start through init.
 */
public class AppUtil {
    private static volatile Context sAppContext;

    /**
     * Null is ignored, so a later init(null) never clears the stored context; the given context is
     * kept only when it has no application context.
     */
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

    public static String getAPPVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public static long getAPPVersionCode() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return -1;
        }
        // getLongVersionCode() exists from API 28 (P); older releases read the int versionCode
        // field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * The app's external files directory, or null without a context or storage.
     */
    public static String getAppExFilesDir() {
        if (sAppContext == null) {
            return null;
        }
        File dir = sAppContext.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    private static PackageInfo getPackageInfo() {
        if (sAppContext == null) {
            return null;
        }
        // A failed lookup is logged and becomes null, which the callers turn into null or -1.
        try {
            return sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.error("get package info failed: " + e.getMessage());
            return null;
        }
    }
}
