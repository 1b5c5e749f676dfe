/*
 * Returns a freshly constructed PlaybackErrorEvent.Builder on every call, so each caller
 * configures its own instance.
 */
package com.google.android.exoplayer2.analytics;

import android.media.metrics.PlaybackErrorEvent;

public abstract class PlaybackErrorEventBuilders {
    public static PlaybackErrorEvent.Builder createBuilder() {
        return new PlaybackErrorEvent.Builder();
    }
}
