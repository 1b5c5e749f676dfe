/*
 * Static facade that passes unique-id and device-token requests straight to DeviceIdProvider.
 */
package com.belmeno.mgpa.gradish;

/**
 * 用于在设备内部生成一个唯一的id
 */
public class DeviceIdentity {

    public static String getUniqueId() {
        return DeviceIdProvider.getUniqueId();
    }

    public static String getDeviceToken() {
        return DeviceIdProvider.getDeviceToken();
    }

}
