// Stand-in for the renamed media-player library (com.google.android.exoplr2avp): the public library is not served under
// this package name. Called members and constants only.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
