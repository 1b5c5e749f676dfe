/*
 * Parses the router acceleration section into a config whose fields start at built-in defaults and
 * are overwritten only by keys the JSON contains.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Router acceleration settings of the cloud config.
 */
public class RouterConfig {
    public List<Integer> ports = new ArrayList<>();
    public int probeTimeout = 1000;
    public int heartbeatInterval = 5000;
    public int connectTimeout = 2000;
    public int channelId = 0;
    public long backgroundLimit = 30L;
    public String token = "";
    public String secret = "";

    public static RouterConfig parse(JSONObject json) {
        // Null input gives null, not a default config.
        if (json == null) {
            return null;
        }
        RouterConfig c = new RouterConfig();
        JSONArray ports = json.optJSONArray("ports");
        if (ports != null) {
            for (int i = 0; i < ports.length(); i++) {
                // optInt yields 0 for an element that is not a number.
                c.ports.add(ports.optInt(i));
            }
        }
        // Each read falls back to the field's current default: {"heartbeatInterval":3000} sets
        // 3000 there and leaves probeTimeout at 1000.
        c.probeTimeout = json.optInt("probeTimeout", c.probeTimeout);
        c.heartbeatInterval = json.optInt("heartbeatInterval", c.heartbeatInterval);
        c.connectTimeout = json.optInt("connectTimeout", c.connectTimeout);
        c.channelId = json.optInt("channelId", c.channelId);
        c.backgroundLimit = json.optLong("backgroundLimit", c.backgroundLimit);
        c.token = json.optString("token", c.token);
        c.secret = json.optString("secret", c.secret);
        return c;
    }
}
