/*
 * Joins float arrays into text; the separator goes only before the second and later values, so a
 * single value {60.0} gives "60.0" and an empty array gives "".
 */
package com.belmeno.mgpa.toolkit.util;

public class ArrayUtil {

    /**
     * Joins the values with the separator: {60.0, 59.5} and "_" give "60.0_59.5". Null gives "".
     */
    public static String floatArrayToString(float[] array, String separator) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
