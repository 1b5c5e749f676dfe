package com.belmeno.tgpatask.transceivertool.cpp;

import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.local.PingMonitor;

import java.util.HashMap;

/**
 * Stand-in for the module's JNI bridge to its native tracer and pinger, a library that cannot be had.
 * It loads nothing and measures with the system ping through the module's own ping code: tracert is
 * TracertTask's ping trace ("<ttl> <ip> <delays>;", a silent hop as "*** *"), ping the delays in ms
 * of count pings freqMs apart ("-1" for a lost one). The payload's size is kept for tracert only; the
 * interval and timeouts are the system ping's (each ping waits up to 1 s).
 */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();
    /** TracertTask's ping method that records a silent hop and goes on, as a tracer does. */
    private static final int PING_TRACE_METHOD = 2;

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    public String tracert(String ip, byte[] payload, int count, int interval, int timeout, int maxHops) {
        return new TracertTask("", 0, "", new HashMap<String, String>(), "")
                .doTraceCmd(ip, count, payload.length, PING_TRACE_METHOD, maxHops);
    }

    public String ping(String ip, byte[] payload, int count, int freqMs, int timeoutMs) {
        StringBuilder delays = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(freqMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            delays.append(PingMonitor.pingOnce(ip)).append(' ');
        }
        return delays.toString().trim();
    }
}
