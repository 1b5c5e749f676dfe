/*
 * Reads the device model once and returns the cached string on later calls.
 */
package com.belmeno.mgpa.gradish;

import android.os.Build;

public class DeviceModel {

    private volatile static String cachedModel;

    public synchronized static String getModel() {
        if (cachedModel != null) {
            return cachedModel;
        }

        cachedModel = Build.MODEL;
        return cachedModel;
    }
}
