/*
 * Builds a map holding only the requested device facts, read from Build fields. Null keys give an
 * empty map, and a duplicate key overwrites the same entry.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.os.Build;

import java.util.HashMap;

/**
 * Device facts a task reports only when its sensitiveInfo list asks for them. Unknown keys are ignored.
 */
public class SensitiveInfoMaganer {

    public static HashMap<String, String> getGdprInfo(String[] keys) {
        HashMap<String, String> info = new HashMap<>();
        if (keys == null) {
            return info;
        }
        for (String key : keys) {
            // Keys are trimmed, so " model" matches; matching is case-sensitive.
            switch (key.trim()) {
                case "brand":
                    // String.valueOf writes a null Build field as the text "null".
                    info.put("brand", String.valueOf(Build.BRAND));
                    break;
                case "model":
                    info.put("model", String.valueOf(Build.MODEL));
                    break;
                case "osVersion":
                    info.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
                    break;
                default:
                    break;
            }
        }
        return info;
    }
}
