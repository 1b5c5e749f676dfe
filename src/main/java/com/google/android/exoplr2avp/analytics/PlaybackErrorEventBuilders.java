package com.google.android.exoplr2avp.analytics;

import android.media.metrics.PlaybackErrorEvent;

public abstract class PlaybackErrorEventBuilders {
    /**
     * Returns a new PlaybackErrorEvent.Builder each call; requires API level 31.
     */
    public static PlaybackErrorEvent.Builder createBuilder() {
        return new PlaybackErrorEvent.Builder();
    }
}
