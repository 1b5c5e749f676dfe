/*
 * Stores long and String values in one private SharedPreferences file whose name is fixed once
 * when the class loads. Every accessor first checks that AppUtil holds an application context and
 * that the key is non-null; otherwise it returns the default or false, or does nothing. Writes
 * come in two forms: put uses apply, which updates memory at once and writes to disk in the
 * background, while putCommit uses commit, which writes synchronously on the calling thread.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import java.nio.charset.Charset;

public class SharedPrefUtil {
    private static String sNAME_SPACE;

    static {
        // Preset to the encoded text so the field is never null, even if decoding throws.
        sNAME_SPACE = "dGdwYQ==";
        try {
            byte[] decodeBytes = Base64.decode("dGdwYQ==", Base64.NO_WRAP);
            sNAME_SPACE = new String(decodeBytes, Charset.forName("UTF-8"));
        } catch (Exception e) {
            LogUtil.e("SharedPreUtil", "[static initializer]: error to get sp name.");
        }
    }

    public static long get(String key, long defValue) {
        // If a key was stored with the String variant, getLong throws ClassCastException, so each
        // key should keep a single type.
        if (AppUtil.getAppContext() == null || key == null) {
            return defValue;
        }
        SharedPreferences pref = AppUtil.getAppContext().getSharedPreferences(sNAME_SPACE, Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    public static void put(String key, long value) {
        if (AppUtil.getAppContext() != null && key != null) {
            SharedPreferences pref = AppUtil.getAppContext().getSharedPreferences(sNAME_SPACE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * Use this instead of put when the value must be on disk before the method returns.
     */
    public static void putCommit(String key, long value) {
        if (AppUtil.getAppContext() != null && key != null) {
            SharedPreferences pref = AppUtil.getAppContext().getSharedPreferences(sNAME_SPACE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static String get(String key, String defValue) {
        if (AppUtil.getAppContext() == null || key == null) {
            return defValue;
        }
        SharedPreferences pref = AppUtil.getAppContext().getSharedPreferences(sNAME_SPACE, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public static void put(String key, String value) {
        if (AppUtil.getAppContext() != null && key != null) {
            SharedPreferences pref = AppUtil.getAppContext().getSharedPreferences(sNAME_SPACE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static void putCommit(String key, String value) {
        if (AppUtil.getAppContext() != null && key != null) {
            SharedPreferences pref = AppUtil.getAppContext().getSharedPreferences(sNAME_SPACE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Reports presence whether the key was stored as a long or as a String.
     */
    public static boolean contains(String key) {
        if (AppUtil.getAppContext() == null || key == null) {
            return false;
        }
        SharedPreferences pref = AppUtil.getAppContext().getSharedPreferences(sNAME_SPACE, Context.MODE_PRIVATE);
        return pref.contains(key);
    }
}
