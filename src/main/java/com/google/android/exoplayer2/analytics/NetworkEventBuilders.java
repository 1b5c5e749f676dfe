/*
 * Creates a new platform NetworkEvent.Builder on each call; callers never share an instance.
 */
package com.google.android.exoplayer2.analytics;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventBuilders {
    public static NetworkEvent.Builder createBuilder() {
        return new NetworkEvent.Builder();
    }
}
