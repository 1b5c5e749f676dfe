package com.google.android.exoplr2avp.analytics;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventBuilders {
    /**
     * Each call builds a new PlaybackStateEvent.Builder; this requires API level 31.
     */
    public static PlaybackStateEvent.Builder createBuilder() {
        return new PlaybackStateEvent.Builder();
    }
}
