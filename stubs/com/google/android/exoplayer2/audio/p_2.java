// Stand-in for the renamed media-player library (com.google.android.exoplr2avp): the public library is not served under
// this package name. Called members and constants only.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.analytics.PlayerId;

/** Companion of AudioSink's default setPlayerId: nothing to do. */
public final class p_2 {
    private p_2() {
    }

    public static void a(AudioSink sink, PlayerId playerId) {
    }
}
