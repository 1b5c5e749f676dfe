// Stand-in for the Audio360 spatial-audio engine's channel maps (native engine, not served).
package com.twobigears.audio360;

public enum ChannelMap {
    STEREO(2);

    final int channels;

    ChannelMap(int channels) {
        this.channels = channels;
    }
}
