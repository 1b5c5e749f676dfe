// Stand-in for the media-player library ExoPlayer 2 (com.google.android.exoplayer2), which is not served by the registries
// this build reaches. Called members and constants only.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.analytics.PlayerId;

/** Companion of AudioSink's default setPlayerId: nothing to do. */
public final class p_2 {
    private p_2() {
    }

    public static void a(AudioSink sink, PlayerId playerId) {
    }
}
