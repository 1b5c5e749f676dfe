// Stand-in for the Audio360 spatial-audio engine's channel maps (native engine, not served).
package com.twobigears.audio360;

public enum ChannelMap {
    STEREO(2),
    TBE_8_2(10),
    AMBIX_4(4);

    final int channels;

    ChannelMap(int channels) {
        this.channels = channels;
    }
}
