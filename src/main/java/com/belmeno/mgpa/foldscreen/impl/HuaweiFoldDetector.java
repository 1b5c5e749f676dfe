package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.os.Build;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Huawei fold screens, read through the system's HwFoldScreenManagerEx by reflection. Where that
 * class is absent the device counts as not foldable and the status as UNKNOWN.
 */
public class HuaweiFoldDetector {
    private static final String FOLD_MANAGER = "com.huawei.android.fsm.HwFoldScreenManagerEx";

    // HwFoldScreenManagerEx fold states
    private static final int FOLD_STATE_EXPAND = 1;
    private static final int FOLD_STATE_FOLDED = 2;
    private static final int FOLD_STATE_HALF_FOLDED = 3;

    public static boolean isHuaweiFold() {
        try {
            Method isFoldable = Class.forName(FOLD_MANAGER).getMethod("isFoldable");
            Object result = isFoldable.invoke(null);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A Huawei device whose fold state can be read.
     */
    public static boolean isHuaweiFoldSupported() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && "huawei".equals(manufacturer.toLowerCase(Locale.ROOT)) && isHuaweiFold();
    }

    public static int getHuaweiFoldStatus(Activity activity) {
        try {
            Object state = Class.forName(FOLD_MANAGER).getMethod("getFoldableState").invoke(null);
            if (state instanceof Integer) {
                switch ((Integer) state) {
                    case FOLD_STATE_EXPAND:
                        return FoldScreenHelper.STATUS_FLAT;
                    case FOLD_STATE_FOLDED:
                        return FoldScreenHelper.STATUS_FOLD;
                    case FOLD_STATE_HALF_FOLDED:
                        return FoldScreenHelper.STATUS_HALF_FOLD;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // absent on other devices
        }
        return FoldScreenHelper.UNKNOWN;
    }
}
