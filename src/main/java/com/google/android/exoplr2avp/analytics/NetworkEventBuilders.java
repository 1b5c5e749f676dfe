package com.google.android.exoplr2avp.analytics;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventBuilders {
    /**
     * A new NetworkEvent.Builder per call; needs API level 31 or higher.
     */
    public static NetworkEvent.Builder createBuilder() {
        return new NetworkEvent.Builder();
    }
}
