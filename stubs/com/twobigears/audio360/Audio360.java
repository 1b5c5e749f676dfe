// Stand-in for the Audio360 spatial-audio engine's entry class (native engine, not served).
package com.twobigears.audio360;

public final class Audio360 {
    private Audio360() {
    }

    public static int getNumChannelsForMap(ChannelMap map) {
        return map.channels;
    }
}
