/*
 * Provides the isXiaomi() checks used by FoldScreenHelper and FoldDeviceDetector. These are a
 * manufacturer match, a posture read from a global setting, and a fold-mode flag read from a
 * system property through reflection.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.util.Locale;

public class XiaomiFoldDetector {

    /**
     * 小米获取设备的折叠状态
     * Settings.Global.DEVICE_POSTURE:
     * 1-全关闭
     * 2-半开态
     * 3-全展开
     */
    public static int getDevicePosture(Activity activity) {
        if (activity == null) {
            return FoldScreenHelper.UNKNOWN;
        }
        int foldStatus = FoldScreenHelper.UNKNOWN;
        ContentResolver contentResolver = activity.getContentResolver();
        // A missing setting defaults to 0, which, like any value outside 1 to 3, leaves UNKNOWN.
        // FoldScreenHelper then notifies UNKNOWN unless that is already the stored status.
        int posture = Settings.Global.getInt(contentResolver, "device_posture", 0);
        if (posture == 1) {
            foldStatus = FoldScreenHelper.STATUS_FOLD;
        } else if (posture == 2) {
            foldStatus = FoldScreenHelper.STATUS_HALF_FOLD;
        } else if (posture == 3) {
            foldStatus = FoldScreenHelper.STATUS_FLAT;
        }
        return foldStatus;
    }

    public static boolean isXiaomi() {
        return "xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    public static boolean isXiaomiFoldMode() {
        boolean foldMode = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // SystemProperties is hidden, so getInt(String, int) is reached by reflection with a
            // default of 0. Only a value of 2 sets fold mode, and any failure returns false.
            Object displayType = cls.getMethod("getInt", String.class, Integer.TYPE).invoke(null, "persist.sys.muiltdisplay_type", 0);
            if (displayType instanceof Integer) {
                if (((Integer) displayType).intValue() == 2) {
                    foldMode = true;
                }
            }
            return foldMode;
        } catch (Exception e) {
            e.printStackTrace();
            return foldMode;
        }
    }
}
