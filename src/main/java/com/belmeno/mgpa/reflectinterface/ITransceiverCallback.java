package com.belmeno.mgpa.reflectinterface;

/**
 * Callback of the probe-task module: a system info JSON; returns the handler's result code.
 */
public interface ITransceiverCallback {
    int notifySystemInfo(String info);
}
