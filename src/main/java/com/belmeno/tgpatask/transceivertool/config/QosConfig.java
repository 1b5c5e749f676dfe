/*
 * Reads the QoS fields once at construction, with a default for each absent key.
 */
package com.belmeno.tgpatask.transceivertool.config;

import org.json.JSONObject;

/** The "qosConfig" object of the task config. Times are in ms. */
public class QosConfig {
    private final String qosType;
    private final String securityTokenUrl;
    private final boolean detect;
    private final int detectFreq;
    private final int detectDuration;
    private final int detectTimeout;

    public QosConfig(JSONObject json) {
        qosType = json.optString("qosType", "");
        securityTokenUrl = json.optString("securityTokenUrl", "");
        detect = json.optBoolean("detect", false);
        // The defaults are detectFreq 1000, detectDuration 0 and detectTimeout 1000. optInt also
        // falls back to the default when the value cannot be read as a number.
        detectFreq = json.optInt("detectFreq", 1000);
        detectDuration = json.optInt("detectDuration", 0);
        detectTimeout = json.optInt("detectTimeout", 1000);
    }

    public String getQosType() {
        return qosType;
    }

    public String getSecurityTokenUrl() {
        return securityTokenUrl;
    }

    public boolean isDetect() {
        return detect;
    }

    public int getDetectFreq() {
        return detectFreq;
    }

    public int getDetectDuration() {
        return detectDuration;
    }

    public int getDetectTimeout() {
        return detectTimeout;
    }
}
