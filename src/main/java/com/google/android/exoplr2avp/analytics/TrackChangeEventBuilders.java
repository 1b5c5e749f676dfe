package com.google.android.exoplr2avp.analytics;

import android.media.metrics.TrackChangeEvent;

public abstract class TrackChangeEventBuilders {
    /**
     * The int goes straight to the platform builder with no range check here.
     */
    public static TrackChangeEvent.Builder createBuilder(int i) {
        return new TrackChangeEvent.Builder(i);
    }
}
