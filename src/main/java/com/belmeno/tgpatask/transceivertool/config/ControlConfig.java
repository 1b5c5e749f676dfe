/*
 * Reads the release switches once, at construction, from the task config. Absent fields give an
 * empty type set, false flags and a null QoS config.
 */
package com.belmeno.tgpatask.transceivertool.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** Which functions the task config releases: task types, the signal pipe, QoS. */
public class ControlConfig {
    /**
     * Duplicate type names collapse into one entry.
     */
    private final Set<String> releaseTaskFuncList = new HashSet<>();
    private final boolean signalpipeAvailable;
    private final boolean qosAvailable;
    private final QosConfig qosConfig;

    public ControlConfig(JSONObject json) {
        JSONArray types = json.optJSONArray("releaseTaskFuncList");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                releaseTaskFuncList.add(types.optString(i));
            }
        }
        signalpipeAvailable = json.optBoolean("signalpipeAvailable", false);
        qosAvailable = json.optBoolean("qosAvailable", false);
        JSONObject qos = json.optJSONObject("qosConfig");
        // A "qosConfig" that is not a JSON object also yields null.
        qosConfig = qos == null ? null : new QosConfig(qos);
    }

    /**
     * Returns the set itself, not a copy, so a caller adding to it changes this config.
     */
    public Set<String> getReleaseTaskFuncList() {
        return releaseTaskFuncList;
    }

    public boolean getSignalpipeAvailable() {
        return signalpipeAvailable;
    }

    public boolean getQosAvailable() {
        return qosAvailable;
    }

    /** null when the config has no "qosConfig". */
    public QosConfig getQosConfig() {
        return qosConfig;
    }
}
