/*
 * Sets and reports the CPU affinity of threads through MGPANative, using core lists and a core
 * count from the cloud threadAffinityConfig. Requests arrive as an EventType tag plus a thread id,
 * either singly or as a map of both in string form. Each accepted request is passed on to
 * MessageSender afterwards. reportAffinity reads the current affinity back and uploads it through
 * DataUploader.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final public class ThreadAffinityManager {
    private static volatile ThreadAffinityManager instance = null;
    private static final String TAG = Constants.PREFIX;

    /**
     * Double-checked locking on a volatile field creates one instance lazily and publishes it
     * fully to other threads.
     */
    public static ThreadAffinityManager getInstance() {
        if (instance == null) {
            synchronized(ThreadAffinityManager.class) {
                if (instance == null) {
                    instance = new ThreadAffinityManager();
                }
            }
        }
        return instance;
    }

    private long queryThreadAffinity(int tid, int core_count) {
        return MGPANative.getThreadAffinity(tid, core_count);
    }

    private ThreadAffinityManager() {

    }

    // 把线程绑定回 0..cpu_core-1 的全部核心
    private boolean resetAffinity(int tid, int cpu_core) {
        // Example: cpu_core 8 gives cores 0 through 7, passed to the native call with count 8.
        int[] cpuCores = new int[cpu_core];
        for (int i = 0; i < cpu_core; i++) {
            cpuCores[i] = i;
        }
        return applyNativeAffinity(tid, cpuCores, cpu_core);
    }

    public void applyAffinity(int tag, String tid) {
        if(tag == EventType.LIGHT_THREAD_TID.getValue() || tag == EventType.THREAD_TID.getValue() ||
           tag == EventType.RESET_THREAD_TID.getValue()) {
            // Other tags are ignored. A non-numeric tid makes Integer.parseInt throw
            // NumberFormatException to the caller.
            applyAffinityForKind(tag, Integer.parseInt(tid));
        }
    }

    public  void applyAffinityMap(HashMap<String,String> map) {
        Iterator<Map.Entry<String, String>> tid_iter = map.entrySet().iterator();
        while(tid_iter.hasNext()){
            Map.Entry<String, String> entry = tid_iter.next();
            // Keys are tags and values are thread ids, both as decimal strings. Each entry goes
            // through applyAffinity, so the same tag filter applies.
            int key = Integer.parseInt(entry.getKey());
            applyAffinity(key, entry.getValue());
        }
    }

    private void applyAffinityForKind(int threadType, int tid) {
        if (CloudConfigSections.getInstance().funcConfig.threadAffinityConfig != null) {
            if (threadType == EventType.LIGHT_THREAD_TID.getValue()) {
                applyNativeAffinity(tid, CloudConfigSections.getInstance().funcConfig.threadAffinityConfig.lightThreadCores, CloudConfigSections.getInstance().funcConfig.threadAffinityConfig.coreCount);
            } else if (threadType == EventType.THREAD_TID.getValue()) {
                applyNativeAffinity(tid, CloudConfigSections.getInstance().funcConfig.threadAffinityConfig.threadCores, CloudConfigSections.getInstance().funcConfig.threadAffinityConfig.coreCount);
            } else if (threadType == EventType.RESET_THREAD_TID.getValue()){
                resetAffinity(tid, CloudConfigSections.getInstance().funcConfig.threadAffinityConfig.coreCount);
            }
        }
        // Runs even when threadAffinityConfig is null and no affinity was applied.
        MessageSender.getInstance().notifyThreadAffinity(threadType, tid);
    }

    private boolean applyNativeAffinity(int tid, int[] cpus, int cpu_count) {
        return MGPANative.setThreadAffinity(tid, cpus, cpu_count);
    }

    public void reportAffinity(int tag, int tid) {
        // Without a config, the core count passed to the query falls back to 10. The result is
        // uploaded as a decimal string together with the tid and tag.
        long result =  queryThreadAffinity(tid, CloudConfigSections.getInstance().funcConfig.threadAffinityConfig != null ? CloudConfigSections.getInstance().funcConfig.threadAffinityConfig.coreCount : 10);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("affinity", String.valueOf(result));
        properties.put("tid", String.valueOf(tid));
        properties.put("key", String.valueOf(tag));
        DataUploader.reportThreadAffinity(properties);
    }
}
