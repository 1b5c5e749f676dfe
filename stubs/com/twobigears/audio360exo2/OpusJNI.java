// Stand-in for the Audio360 ExoPlayer extension's native Opus library: it is not available here.
package com.twobigears.audio360exo2;

public final class OpusJNI {
    public static boolean IS_AVAILABLE = false;

    private OpusJNI() {
    }
}
