/*
 * Reads brand, manufacturer and model straight from the android.os.Build constants, with no
 * caching or fallback.
 */
package com.belmeno.mgpa.toolkit.util;

import android.os.Build;

public class DeviceUtil {

    public static String getProductBrand() {
        return Build.BRAND;
    }

    public static String getProductManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getProductModel() {
        return Build.MODEL;
    }
}
