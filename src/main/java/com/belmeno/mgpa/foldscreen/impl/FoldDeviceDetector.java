/*
 * Decides whether the device is foldable by routing on the lowercased manufacturer string to a
 * manufacturer-specific check, and caches the answer in two static fields. The checks use a system
 * feature flag, reflection on vendor classes, or the other detectors in this package. A failure or
 * an unmatched manufacturer gives false.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.util.Locale;

public class FoldDeviceDetector {
    /**
     * cachedResult marks that cachedFoldDevice holds a computed answer, and every later
     * isFoldDevice call returns it. A false from a context-based check that ran before
     * FoldScreenHelper.init is kept in the same way.
     */
    public static boolean cachedResult;
    public static boolean cachedFoldDevice;

    public static boolean isFoldDevice() {
        if (cachedResult) {
            return cachedFoldDevice;
        }
        cachedFoldDevice = detectFoldDevice();
        cachedResult = true;
        return cachedFoldDevice;
    }

    public static boolean detectFoldDevice() {
        String manufacturer = Build.MANUFACTURER;
        // Locale.ROOT makes the lowercasing independent of the device language, so the case labels
        // match in any locale. A value that matches no label gives index -1 and the answer false.
        String lowerCase = manufacturer.toLowerCase(Locale.ROOT);
        int index;

        switch (lowerCase) {
            case "honor":
                index = 0;
                break;
            case "huawei":
                index = 1;
                break;
            case "oppo":
                index = 2;
                break;
            case "samsung":
                index = 3;
                break;
            case "vivo":
                index = 4;
                break;
            case "xiaomi":
                index = 5;
                break;
            default:
                index = -1;
                break;

        }
        switch (index) {
            case 0:
                return isHonorFoldDevice();
            case 1:
                return isHuaweiFoldDevice();
            case 2:
                return isOppoFoldDevice();
            case 3:
                return isSamsungFoldDevice();
            case 4:
                return isVivoFoldDevice();
            case 5:
                return isXiaomiFoldDevice();
            default:
                return false;
        }
    }

    public static boolean isHonorFoldDevice() {
        // Needs the context stored by FoldScreenHelper.init. Without it, or without a
        // PackageManager, the answer is false.
        Context appContext = FoldScreenHelper.getInstance().getAppContext();
        if (appContext != null) {
            PackageManager packageManager = appContext.getPackageManager();
            return packageManager != null && packageManager.hasSystemFeature("com.hihonor.hardware.sensor.posture");
        }
        return false;
    }

    public static boolean isHuaweiFoldDevice() {
        return HuaweiFoldDetector.isHuaweiFold();
    }

    public static boolean isOppoFoldDevice() {
        try {
            Class<?> cls = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            // getInstance is static, so it is invoked with a null receiver. hasFeature is then
            // called on the returned manager, and only a Boolean result is used.
            Object manager = cls.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            Object hasFeature = cls.getDeclaredMethod("hasFeature", String.class).invoke(manager, "oplus.hardware.type.fold");
            if (hasFeature instanceof Boolean) {
                return ((Boolean) hasFeature).booleanValue();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSamsungFoldDevice() {
        return SamsungFoldDetector.isSamsungFold();
    }

    public static boolean isVivoFoldDevice() {
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            // getDeviceType is invoked as a static method, so the receiver argument is ignored.
            // The device counts as foldable only when it returns exactly the string foldable.
            return "foldable".equals(cls.getMethod("getDeviceType", new Class[0]).invoke(cls, new Object[0]));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isXiaomiFoldDevice() {
        return XiaomiFoldDetector.isXiaomiFoldMode();
    }
}
