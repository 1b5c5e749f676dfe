/*
 * Sends one named event to the native GPM reporter: it creates a native event handle, attaches
 * each map entry as a string pair, reports the event and destroys the handle.
 */
package com.tencent.gcloud.gpm.gem.base.report;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Map;

/**
 * Reports an event with string parameters through the GPM native reporter.
 */
public class GemReportHelper {

    public void reportEvent(String eventName, Map<String, String> params) {
        try {
            long event = GPMNativeHelper.createReportEvent(eventName);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                GPMNativeHelper.addSS(event, entry.getKey(), entry.getValue());
            }
            GPMNativeHelper.report(event);
            GPMNativeHelper.destroyReportEvent(event);
        } catch (Throwable t) {
            GPMLogger.w("[GemReportHelper] reportEvent " + eventName + " failed: " + t);
        }
    }
}
