// Stand-in for the GCloud plugin loader (com.tencent.gcloud.plugin.PluginUtils): no native
// libraries ship here, so loadLibrary only tries System.loadLibrary, which fails on this machine.
package com.tencent.gcloud.plugin;

public class PluginUtils {
    public static int a = 0;

    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
