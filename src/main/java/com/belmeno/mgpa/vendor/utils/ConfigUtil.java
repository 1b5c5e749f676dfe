/*
 * Two volatile static strings with plain setters and getters; a read sees the latest write from
 * any thread, and both stay null until set.
 */
package com.belmeno.mgpa.vendor.utils;

/**
 * The vivo settings handed over by VendorBridgeManager.setConfigData.
 */
public final class ConfigUtil {
    private static volatile String sVivoPermissionCode;
    private static volatile String sVivoGameFlags;

    public static void setVivoPermissionCode(String code) {
        sVivoPermissionCode = code;
    }

    public static String getVivoPermissionCode() {
        return sVivoPermissionCode;
    }

    public static void setVivoGameFlags(String flags) {
        sVivoGameFlags = flags;
    }

    public static String getVivoGameFlags() {
        return sVivoGameFlags;
    }
}
