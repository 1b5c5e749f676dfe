// Stand-in for the renamed media-player library (com.google.android.exoplr2avp): the public library is not served under
// this package name. Called members and constants only.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String AUDIO_OPUS = "audio/opus";
    public static final String AUDIO_RAW = "audio/raw";

    private MimeTypes() {
    }
}
