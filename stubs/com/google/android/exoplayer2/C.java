// Stand-in for the media-player library ExoPlayer 2 (com.google.android.exoplayer2), which is not served by the registries
// this build reaches. Called members and constants only.
package com.google.android.exoplayer2;

public final class C {
    public static final int ENCODING_PCM_16BIT = 2;
    public static final int FORMAT_HANDLED = 4;
    public static final int FORMAT_UNSUPPORTED_DRM = 2;
    public static final int FORMAT_UNSUPPORTED_TYPE = 0;

    private C() {
    }
}
