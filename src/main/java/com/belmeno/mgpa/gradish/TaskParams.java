package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of the pre-download tasks.
 */
public final class TaskParams {

    /**
     * A channel's pre-download content provider URIs.
     */
    public static class MoverConfig {
        public String channel;
        public String providerUri;
        public String supportUri;
        public String preDownloadUri;
        public String deleteUri;

        /**
         * One config per channel: [{"channel","providerUri","supportUri","preDownloadUri","deleteUri"}];
         * an entry without a channel is skipped.
         */
        public static List<MoverConfig> parseList(JSONArray array) {
            List<MoverConfig> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null || o.optString("channel").isEmpty()) {
                    continue;
                }
                MoverConfig c = new MoverConfig();
                c.channel = o.optString("channel");
                c.providerUri = o.optString("providerUri");
                c.supportUri = o.optString("supportUri");
                c.preDownloadUri = o.optString("preDownloadUri");
                c.deleteUri = o.optString("deleteUri");
                list.add(c);
            }
            return list;
        }
    }

    /**
     * A scene's task settings, kept as the cloud config gives them.
     */
    public static class TaskConfig {
        public final JSONObject json;

        public TaskConfig(JSONObject json) {
            this.json = json;
        }
    }
}
