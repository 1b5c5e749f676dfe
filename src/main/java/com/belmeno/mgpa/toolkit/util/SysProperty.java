/*
 * getProp looks up the class and its get(String, String) method on every call. When reflection
 * fails it answers the default, which is "" for the one-argument form.
 */
package com.belmeno.mgpa.toolkit.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties (hidden API, by reflection).
 */
public class SysProperty {

    public static String getProp(String key) {
        return getProp(key, "");
    }

    public static String getProp(String key, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // A null receiver calls the static get; a property that is not set yields defValue
            // from get itself.
            return (String) get.invoke(null, key, defValue);
        } catch (Throwable throwable) {
            return defValue;
        }
    }
}
