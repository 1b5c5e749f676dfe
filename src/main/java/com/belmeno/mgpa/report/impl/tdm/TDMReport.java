/*
 * One shared instance holds device information in a ConcurrentHashMap. Setting a null value
 * removes the key and a null key is ignored, because that map accepts neither null keys nor null
 * values.
 */
package com.belmeno.mgpa.report.impl.tdm;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Device information the SDK's reports carry (e.g. the OAID).
 */
public final class TDMReport {
    private static final TDMReport instance = new TDMReport();
    private final ConcurrentHashMap<String, String> deviceInfo = new ConcurrentHashMap<>();

    public static TDMReport getInstance() {
        return instance;
    }

    public void setDeviceInfo(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            deviceInfo.remove(key);
        } else {
            deviceInfo.put(key, value);
        }
    }

    public String getDeviceInfo(String key) {
        return deviceInfo.get(key);
    }
}
