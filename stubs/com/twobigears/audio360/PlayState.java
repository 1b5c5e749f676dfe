// Stand-in for the Audio360 spatial-audio engine's play states (native engine, not served).
package com.twobigears.audio360;

public enum PlayState {
    PLAYING,
    PAUSED,
    STOPPED
}
