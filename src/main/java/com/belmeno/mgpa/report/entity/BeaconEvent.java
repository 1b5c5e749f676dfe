package com.belmeno.mgpa.report.entity;

/**
 * Events the SDK reports; the name is the event name the analytics module gets.
 */
public enum BeaconEvent {
    VMP_WM_REPORT,
    VMP_STATE_CHANGE,
    VMP_FRAME_STATS,
    VMP_THREAD_AFFINITY,
    VMP_PRE_DOWNLOAD;

    public String getName() {
        return name();
    }
}
