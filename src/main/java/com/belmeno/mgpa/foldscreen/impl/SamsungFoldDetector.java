/*
 * Reads a hidden int field, semDisplayDeviceType, from the application context's Configuration by
 * reflection and treats two of its values as foldable. Every failure path, including a missing
 * context, returns -1.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.content.Context;
import android.content.res.Configuration;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.lang.reflect.Field;

public class SamsungFoldDetector {

    public static int getSemDisplayDeviceType() {
        try {
            Context appContext = FoldScreenHelper.getInstance().getAppContext();
            if (appContext != null) {
                Configuration configuration = appContext.getResources().getConfiguration();
                if (configuration == null) {
                    return -1;
                }
                Field field = configuration.getClass().getDeclaredField("semDisplayDeviceType");
                field.setAccessible(true);
                Object value = field.get(configuration);
                return value instanceof Integer ? (Integer) value : -1;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean isSamsungFold() {
        int semDisplayDeviceType = getSemDisplayDeviceType();
        // Only 0 and 5 count as foldable. The -1 returned on failure does not.
        return semDisplayDeviceType == 0 || semDisplayDeviceType == 5;
    }
}
