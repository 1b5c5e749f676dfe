package com.belmeno.tgpatask.transceivertool.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The enq server ("host", host[:port]) and the hosts a probe may target ("whiteList"). */
public class BaseConfig {
    private final String host;
    private final List<String> whiteList = new ArrayList<>();

    public BaseConfig(JSONObject json) {
        host = json.optString("host", "");
        JSONArray list = json.optJSONArray("whiteList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                whiteList.add(list.optString(i).toLowerCase(Locale.ENGLISH));
            }
        }
    }

    public String getHost() {
        return host;
    }

    /** An entry matches the host itself or, for a domain, any of its subdomains. */
    public boolean checkDetectValidByWhiteList(String hostOrIp) {
        if (hostOrIp == null || hostOrIp.isEmpty()) {
            return false;
        }
        String h = hostOrIp.toLowerCase(Locale.ENGLISH);
        for (String entry : whiteList) {
            if (!entry.isEmpty() && (h.equals(entry) || h.endsWith("." + entry))) {
                return true;
            }
        }
        return false;
    }
}
