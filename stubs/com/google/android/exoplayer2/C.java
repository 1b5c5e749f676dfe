// Stand-in for the renamed media-player library (com.google.android.exoplr2avp): the public library is not served under
// this package name. Called members and constants only.
package com.google.android.exoplayer2;

public final class C {
    public static final int ENCODING_PCM_16BIT = 2;
    public static final int FORMAT_HANDLED = 4;
    public static final int FORMAT_UNSUPPORTED_DRM = 2;
    public static final int FORMAT_UNSUPPORTED_TYPE = 0;

    private C() {
    }
}
