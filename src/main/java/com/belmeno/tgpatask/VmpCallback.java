package com.belmeno.tgpatask;

/**
 * Answers of the module to the game. An interface, because callers outside hand in a proxy of it.
 */
public interface VmpCallback {
    int notifySystemInfo(String json);
}
