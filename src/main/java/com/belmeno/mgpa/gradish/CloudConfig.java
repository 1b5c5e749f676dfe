package com.belmeno.mgpa.gradish;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime switches of the cloud config (filled by CloudConfigParser) and the state the data
 * intake shares: the current state, the per-frame stats and the game data cached until the vendor
 * bridge is up.
 */
public final class CloudConfig {

    public static class RouterSettings {
        public static volatile boolean enabled = false;
    }

    public static class NetSwitches {
        public volatile boolean localWifiOptimize;
        public volatile boolean wifiUplinkOptimize;
        public volatile boolean netSmartSelection;
    }

    public static final NetSwitches netSwitches = new NetSwitches();

    /**
     * Game data sent before the vendor bridge finished connecting: Integer keys for int-keyed data,
     * String keys for string-keyed data. VendorBridgeHelper replays it once and sets it to null.
     */
    public static volatile ConcurrentHashMap<Object, String> cachedGameData = new ConcurrentHashMap<>();

    public static volatile String currentState = "-1";
    private static volatile long stateStartTime = 0L;
    private static volatile String transformedScene;

    /**
     * The values of the frame being collected; FrameStatsBuffer removes each one after appending
     * it, while iterating, so this must be a concurrent map.
     */
    public static final Map<String, String> frameStats = new ConcurrentHashMap<>();

    public static volatile int matchMark = 0;
    public static volatile String matchState;
    public static volatile String tempLevel;
    public static volatile String dynamicSetting;

    public static volatile boolean xidEnabled = false;
    public static volatile boolean uidEnabled = false;
    public static volatile boolean standardHapticFirst = false;
    public static volatile boolean androidHapticEnabled = false;
    public static volatile boolean bgPreDownloadEnabled = false;
    public static volatile boolean sceneTransformEnabled = false;
    public static volatile boolean sceneDataEnabled = true;
    public static volatile boolean threadTidEnabled = false;
    public static volatile boolean lightThreadTidEnabled = false;
    public static volatile boolean usersCountEnabled = false;
    public static volatile boolean netLatencyEnabled = false;
    public static volatile boolean cpuLevelEnabled = false;
    public static volatile boolean gpuLevelEnabled = false;

    public static void setStateStartTime(long ms) {
        stateStartTime = ms;
    }

    public static long getStateStartTime() {
        return stateStartTime;
    }

    public static int getMatchMark() {
        return matchMark;
    }

    /**
     * The scene id the vendor sees: the transformed scene when there is one, else the current state.
     */
    public static String getSceneId() {
        return transformedScene != null ? transformedScene : currentState;
    }

    public static boolean isSceneIdSupported(String sceneId) {
        return sceneId != null && !"-1".equals(sceneId);
    }

    public static String getMatchState() {
        return matchState;
    }

    public static String getTempLevel() {
        return tempLevel;
    }

    public static String getDynamicSetting() {
        return dynamicSetting;
    }

    public static void resetFrameStat(String key) {
        frameStats.remove(key);
    }

    public static void setTransformedScene(String scene) {
        transformedScene = scene;
    }

    public static boolean isXidEnabled() {
        return xidEnabled;
    }

    public static boolean isUidEnabled() {
        return uidEnabled;
    }

    public static boolean isStandardHapticFirst() {
        return standardHapticFirst;
    }

    public static boolean isAndroidHapticEnabled() {
        return androidHapticEnabled;
    }

    public static boolean isBgPreDownloadEnabled() {
        return bgPreDownloadEnabled;
    }

    public static boolean isSceneTransformEnabled() {
        return sceneTransformEnabled;
    }

    public static boolean isSceneDataEnabled() {
        return sceneDataEnabled;
    }

    public static boolean isThreadTidEnabled() {
        return threadTidEnabled;
    }

    public static boolean isLightThreadTidEnabled() {
        return lightThreadTidEnabled;
    }

    public static boolean isUsersCountEnabled() {
        return usersCountEnabled;
    }

    public static boolean isNetLatencyEnabled() {
        return netLatencyEnabled;
    }

    public static boolean isCpuLevelEnabled() {
        return cpuLevelEnabled;
    }

    public static boolean isGpuLevelEnabled() {
        return gpuLevelEnabled;
    }
}
