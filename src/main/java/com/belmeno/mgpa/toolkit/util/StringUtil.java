/*
 * String checks: null or empty, null or blank after trim, and whether the text parses with
 * org.json as an object or an array.
 */
package com.belmeno.mgpa.toolkit.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Also true for text of blanks only.
     */
    public static boolean isEmptyChar(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for a JSON object or array.
     */
    public static boolean isJSONValid(String str) {
        if (isEmptyChar(str)) {
            return false;
        }
        try {
            // The object parse is tried first and the array parse only if it fails, so "[1]" is
            // valid while a bare number such as "5" is not.
            new JSONObject(str);
            return true;
        } catch (Exception notObject) {
            try {
                new JSONArray(str);
                return true;
            } catch (Exception notArray) {
                return false;
            }
        }
    }
}
