/*
 * Parses the screen record settings from a JSON object into a config read through its getters;
 * each field is empty when its key is absent.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen record settings: the callback keys the recorder registers and the contents of its start
 * and stop commands.
 */
public class PandoraConfig {
    private final List<String> callbackKeys = new ArrayList<>();
    private String startContent = "";
    private String stopContent = "";

    /**
     * Null input gives null rather than an empty config.
     */
    public static PandoraConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PandoraConfig c = new PandoraConfig();
        JSONArray keys = json.optJSONArray("callbackKeys");
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                // Each element is kept as text, numbers included.
                c.callbackKeys.add(keys.optString(i));
            }
        }
        c.startContent = json.optString("startContent", "");
        c.stopContent = json.optString("stopContent", "");
        return c;
    }

    public List<String> getCallbackKeys() {
        // The list itself is returned, so changes a caller makes alter this config.
        return callbackKeys;
    }

    public String getStartContent() {
        return startContent;
    }

    public String getStopContent() {
        return stopContent;
    }
}
