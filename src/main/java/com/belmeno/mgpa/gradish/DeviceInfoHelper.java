package com.belmeno.mgpa.gradish;

/**
 * Device information the vendor service gives: its unique id of the device.
 */
public final class DeviceInfoHelper {
    private static volatile String uniqueId;

    public static void setUniqueId(String id) {
        uniqueId = id;
    }

    public static String getUniqueId() {
        return uniqueId;
    }
}
