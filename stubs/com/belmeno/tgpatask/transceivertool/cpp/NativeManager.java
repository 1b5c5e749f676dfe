package com.belmeno.tgpatask.transceivertool.cpp;

/**
 * Stand-in for the module's JNI bridge to its native tracer and pinger, a library that cannot be had.
 * It loads nothing and answers "" (no result) to every call.
 */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    public String tracert(String ip, byte[] payload, int count, int interval, int timeout, int maxHops) {
        return "";
    }

    public String ping(String ip, byte[] payload, int count, int freqMs, int timeoutMs) {
        return "";
    }
}
