/*
 * Matches the process's threads against the rules held in SdkState and sends each hit to
 * ThreadAffinityManager. The rules JSON is parsed, the thread list under /proc/self/task is read
 * once, and each rule's regex is tested against every thread's name from its comm file.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Applies the thread match rules: {"<key code>":"<thread name regex>"}. Each thread of the process
 * whose name matches a rule gets that key's affinity (THREAD_TID, LIGHT_THREAD_TID or
 * RESET_THREAD_TID) through ThreadAffinityManager.
 */
public final class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void onMatchRulesUpdated() {
        String rules = SdkState.getMatchRules();
        if (rules == null || rules.isEmpty()) {
            return;
        }
        // Any failure, such as bad JSON, a non-numeric key or a bad regex, stops the remaining
        // rules; rules handled before it stay applied.
        try {
            JSONObject json = new JSONObject(rules);
            File[] tasks = new File("/proc/self/task").listFiles();
            if (tasks == null) {
                return;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int tag = Integer.parseInt(key);
                Pattern pattern = Pattern.compile(json.getString(key));
                for (File task : tasks) {
                    String name = readName(task);
                    // matches() needs the whole name to match: "Render" misses "RenderThread",
                    // while "Render.*" matches it.
                    if (name != null && pattern.matcher(name).matches()) {
                        // The task directory name is the thread id.
                        ThreadAffinityManager.getInstance().applyAffinity(tag, task.getName());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("thread match rules are not valid: " + rules);
        }
    }

    private static String readName(File task) {
        try (BufferedReader r = new BufferedReader(new FileReader(new File(task, "comm")))) {
            String line = r.readLine();
            // An unreadable comm file, as for a thread that has exited, gives null, and that
            // thread is skipped.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
