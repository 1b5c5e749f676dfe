package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the channel modules by class name, one instance per name.
 */
public class MSDKModules {
    private static volatile MSDKModules instance;
    private final Map<String, Object> modules = new HashMap<>();

    public static MSDKModules getInstance() {
        if (instance == null) {
            synchronized (MSDKModules.class) {
                if (instance == null) {
                    instance = new MSDKModules();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the class is missing, cannot be created, or is not a T.
     */
    public synchronized <T> T getChannelInstance(Class<T> type, String className) {
        Object module = modules.get(className);
        if (module == null) {
            try {
                module = Class.forName(className).getDeclaredConstructor().newInstance();
                modules.put(className, module);
            } catch (Exception | LinkageError e) {
                MSDKLog.e("", "create module " + className + " failed : " + e);
                return null;
            }
        }
        return type.isInstance(module) ? type.cast(module) : null;
    }
}
