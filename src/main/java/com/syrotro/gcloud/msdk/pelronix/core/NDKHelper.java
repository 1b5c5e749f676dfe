/*
 * Loads the native core library and keeps a flag that records when the native side is ready.
 * Loading first tries a loadLibrary method on the plugin utility class, found by reflection, and
 * falls back to System.loadLibrary when that fails. setReady and isCppReady are synchronized
 * static methods and share the class monitor that loadSO also takes.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import java.lang.reflect.Method;

public class NDKHelper {
    private static boolean cppReady = false;

    private static void loadPluginByReflection(String libName) {
        try {
            Class<?> pluginUtilsClazz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = pluginUtilsClazz.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(pluginUtilsClazz, libName);
            // On success the fallback is skipped, so the library is loaded only once.
            return;
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary(libName);
        } catch(Throwable e) {
            // a missing library is an UnsatisfiedLinkError: logged, and the caller goes on
            e.printStackTrace();
        }

    }
    public synchronized static boolean isCppReady() {
        return cppReady;
    }
    public static void loadSO() {
        // Locks the class monitor, so loading cannot overlap setReady or isCppReady.
        synchronized (NDKHelper.class) {
            loadPluginByReflection("MSDKPIXCore");
        }
    }
    public synchronized static void setReady() {
        cppReady = true;
    }
}
