/*
 * Sends result reports through Reporter.reportSync. Each report is tagged with one random
 * 32-character hex number, created the first time a report or init needs it and kept for the rest
 * of the process.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.report.entity.BeaconEvent;

import java.util.HashMap;
import java.util.UUID;

/**
 * Reports results: frame stats and the pre-download state. Each report carries the run's vmp
 * number, made once per run.
 */
public final class ResultReporter {
    private static volatile String vmpNumber;

    /**
     * Synchronized so two first callers cannot each create a different number.
     */
    public static synchronized void init() {
        if (vmpNumber == null) {
            vmpNumber = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static String getVmpNumber() {
        init();
        return vmpNumber;
    }

    public static void report(boolean isSupport, boolean isPreDownload, String errCode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("is_support", String.valueOf(isSupport));
        data.put("is_pre_download", String.valueOf(isPreDownload));
        // A null error code is sent as empty text, and the booleans as "true" or "false".
        data.put("err_code", errCode == null ? "" : errCode);
        data.put("vmp_number", getVmpNumber());
        Reporter.reportSync(BeaconEvent.VMP_PRE_DOWNLOAD, data, 1);
    }

    public static void reportFrameBatch(HashMap<String, String> fieldMap) {
        reportFrameStats(fieldMap);
    }

    public static void reportFrameStats(HashMap<String, String> fieldMap) {
        // Works on a copy so the caller's map is left unchanged; any vmp_number the caller
        // supplied is overwritten.
        HashMap<String, String> data = new HashMap<>(fieldMap);
        data.put("vmp_number", getVmpNumber());
        Reporter.reportSync(BeaconEvent.VMP_FRAME_STATS, data, 1);
    }
}
