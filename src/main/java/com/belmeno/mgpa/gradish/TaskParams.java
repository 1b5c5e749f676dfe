package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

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
