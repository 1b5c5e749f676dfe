package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.report.entity.BeaconEvent;

import java.util.HashMap;

/**
 * Reports the data intake's events: state changes and thread affinity. Holds the game's app key.
 */
public final class DataUploader {
    private static volatile String appKey = "";

    public static void setAppKey(String key) {
        appKey = key == null ? "" : key;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Milliseconds since the current state began.
     */
    public static String getRelativeTime() {
        return String.valueOf(System.currentTimeMillis() - CloudConfig.getStateStartTime());
    }

    /**
     * Called before the state timer restarts, so the duration is the one of the old state.
     */
    public static void reportStateChange(String newState, String oldState) {
        HashMap<String, String> data = new HashMap<>();
        data.put("state", newState);
        data.put("last_state", oldState);
        data.put("duration", getRelativeTime());
        data.put("vmp_number", ResultReporter.getVmpNumber());
        Reporter.reportSync(BeaconEvent.VMP_STATE_CHANGE, data, 1);
    }

    public static void reportThreadAffinity(HashMap<String, String> properties) {
        HashMap<String, String> data = new HashMap<>(properties);
        data.put("vmp_number", ResultReporter.getVmpNumber());
        Reporter.reportSync(BeaconEvent.VMP_THREAD_AFFINITY, data, 1);
    }
}
