/*
 * Validates and holds one connection tuple: parse turns a JSON object into an immutable IpTuple or
 * rejects it, and toJson writes the same three fields back.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/**
 * One accelerated connection: {"ip","port","protocol"}.
 */
public final class IpTuple {
    public final String ip;
    public final int port;
    public final String protocol;

    private IpTuple(String ip, int port, String protocol) {
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
    }

    /**
     * Null when the ip is missing or the port is not 1..65535.
     */
    public static IpTuple parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing keys fall back to empty text and -1, so an absent ip or port fails the check
        // below.
        String ip = json.optString("ip", "");
        int port = json.optInt("port", -1);
        if (ip.isEmpty() || port <= 0 || port > 65535) {
            return null;
        }
        // Protocol is not checked; it defaults to "udp" when the key is absent.
        return new IpTuple(ip, port, json.optString("protocol", "udp"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ip", ip);
            json.put("port", port);
            json.put("protocol", protocol);
        } catch (Exception ignored) {
        }
        return json;
    }
}
