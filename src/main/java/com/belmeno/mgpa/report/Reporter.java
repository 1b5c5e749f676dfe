/*
 * Sends SDK events to an analytics object found by reflection. init loads the named class, calls
 * its static getInstance() and, if that returns an object, keeps it together with its
 * reportEvent(int, String, Map) method. reportSync then invokes that method with a copy of the
 * caller's data. Until init has bound an instance, hadInit() is false and reportSync returns false
 * without logging.
 */
package com.belmeno.mgpa.report;

import com.belmeno.mgpa.report.entity.BeaconEvent;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's report facade over an analytics module found by class name: its static getInstance()
 * and its reportEvent(int mode, String name, Map data). Without the module nothing is reported.
 */
public final class Reporter {
    private static volatile Object analytics;
    private static volatile Method reportEvent;
    private static volatile String appId;
    private static volatile boolean debug;

    /**
     * appId and debug are stored before the lookup, so they take effect even when the module is
     * missing; a failed lookup or a null instance keeps any earlier binding.
     */
    public static synchronized void init(String appId, boolean debug, String analyticsClassName) {
        Reporter.appId = appId;
        Reporter.debug = debug;
        try {
            Class<?> c = Class.forName(analyticsClassName);
            Object instance = c.getMethod("getInstance").invoke(null);
            Method m = c.getMethod("reportEvent", int.class, String.class, Map.class);
            if (instance != null) {
                analytics = instance;
                reportEvent = m;
            }
        } catch (Throwable t) {
            LogUtil.error("[Reporter] analytics module not found: " + analyticsClassName);
        }
    }

    public static boolean hadInit() {
        return analytics != null;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns true if the module took the event.
     */
    public static boolean reportSync(BeaconEvent event, HashMap<String, String> data, int mode) {
        Object target = analytics;
        if (target == null || event == null) {
            return false;
        }
        try {
            // Copying keeps the caller's map unchanged when appid is added; null data becomes an
            // empty map, and a caller's own appid entry wins over the stored one.
            HashMap<String, String> payload = data == null ? new HashMap<String, String>() : new HashMap<>(data);
            if (appId != null && !payload.containsKey("appid")) {
                payload.put("appid", appId);
            }
            reportEvent.invoke(target, mode, event.getName(), payload);
            if (debug) {
                LogUtil.debug("[Reporter] %s: %s", event.getName(), String.valueOf(payload));
            }
            return true;
        } catch (Throwable t) {
            LogUtil.error("[Reporter] report failed: " + event.getName(), t);
            return false;
        }
    }
}
