// Stand-in for the Audio360 ExoPlayer extension's native Opus library: it says available, because
// app.opus.OpusDecoder does its work through the served pure-Java Opus decoder (concentus).
package com.twobigears.audio360exo2;

public final class OpusJNI {
    public static boolean IS_AVAILABLE = true;

    private OpusJNI() {
    }
}
