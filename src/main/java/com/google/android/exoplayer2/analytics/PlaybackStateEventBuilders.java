/*
 * Returns a new PlaybackStateEvent.Builder, built without arguments, on each call, so repeated
 * calls yield distinct builders.
 */
package com.google.android.exoplayer2.analytics;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventBuilders {
    public static PlaybackStateEvent.Builder createBuilder() {
        return new PlaybackStateEvent.Builder();
    }
}
