package com.belmeno.mgpa.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An analytics module for Reporter (found by class name) that keeps the events it gets. */
public class RecordingAnalytics {
    public static final List<Object[]> events = new ArrayList<>();
    private static final RecordingAnalytics instance = new RecordingAnalytics();

    public static RecordingAnalytics getInstance() {
        return instance;
    }

    public void reportEvent(int mode, String name, Map<String, String> data) {
        synchronized (events) {
            events.add(new Object[]{mode, name, new HashMap<>(data)});
        }
    }

    /** The data of the events with this name, in order. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> named(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (events) {
            for (Object[] e : events) {
                if (name.equals(e[1])) {
                    out.add((Map<String, String>) e[2]);
                }
            }
        }
        return out;
    }

    public static void use() {
        synchronized (events) {
            events.clear();
        }
        Reporter.init("appid", false, RecordingAnalytics.class.getName());
    }
}
