/*
 * Builds flat string maps for TDM events and sends them under one event name. deviceInfoEnabled is
 * stamped into each map when it is built, not when it is sent.
 */
package com.syrotro.gcloud.msdk.core.policy;

import com.tdatamaster.tdm.TDataMaster;

import java.util.HashMap;
import java.util.Map;

/**
 * Policy screen events for TDM. Whether the user allowed device info collection is kept here and
 * sent with each event.
 */
public class MSDKPolicyTDMHelper {
    static final String EVENT_NAME = "MSDKPolicy";

    /**
     * Volatile, so a value set on one thread is seen when maps are built on another.
     */
    private static volatile boolean deviceInfoEnabled = false;

    public static void enableDeviceInfo(boolean enable) {
        deviceInfoEnabled = enable;
        MSDKPolicyLog.i("enableDeviceInfo: " + enable);
    }

    public static Map<String, String> getEventMap(String eventName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EventName", eventName);
        map.put("Timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("DeviceInfoEnabled", String.valueOf(deviceInfoEnabled));
        return map;
    }

    public static void reportEvent(Map<String, String> eventMap) {
        try {
            // Throwable is caught, so a missing or failing TDM library only logs.
            TDataMaster.getInstance().reportEvent(TDataMaster.TDM_REPORT_STANDARD_MODE, EVENT_NAME, eventMap);
        } catch (Throwable e) {
            MSDKPolicyLog.e("reportEvent failed: " + e);
        }
    }
}
