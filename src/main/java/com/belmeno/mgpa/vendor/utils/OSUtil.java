package com.belmeno.mgpa.vendor.utils;

import android.os.Build;

import com.belmeno.mgpa.vendor.IVendorBridge;

/**
 * Device facts for the vendor bridges: the host's OSTool when set, otherwise android.os.Build.
 */
public final class OSUtil {
    private static volatile IVendorBridge.OSTool sProxy;

    public static void setProxy(IVendorBridge.OSTool osTool) {
        sProxy = osTool;
    }

    /**
     * Never null.
     */
    public static String getManufacturer() {
        IVendorBridge.OSTool proxy = sProxy;
        String manufacturer = (proxy != null) ? proxy.getManufacturer() : null;
        if (manufacturer == null) {
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer == null ? "" : manufacturer;
    }
}
