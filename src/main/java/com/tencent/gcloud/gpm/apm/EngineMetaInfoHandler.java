package com.tencent.gcloud.gpm.apm;

public final class EngineMetaInfoHandler {
    private EngineMetaInfoHandler() {
    }

    /** GPU description returned by the native Vulkan query. */
    public static class GpuInfo {
        public String vendor;
        public String renderer;
        public String version;
    }
}
