/*
 * Declares the Java side of a JNI bridge. Each method is a static native stub whose body is
 * resolved from the library loaded in the static initializer, so calling any of them first
 * triggers that load. The class keeps no Java fields, so any state lives on the native side. Most
 * stubs return void and only push values from Java into native code. A few hand results back: the
 * long event handle, the cloud-control lookups, the int frame and battery temperature readings, a
 * GPU info object and a platform string. Report events follow a handle pattern: create returns a
 * long that the add, report and destroy stubs take.
 */
package com.tencent.gcloud.gpm.jni;

import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;

/**
 * GPM原生方法的JNI桥接类
 */
public final class GPMNativeHelper {

    static {
        // Runs once, when the class is first initialized, and the runtime maps the name to the
        // platform's file name, for example libGPM.so on Android. If loading fails, the error
        // escapes class initialization and later uses of the class fail as well, so none of the
        // stubs below can run without this library.
        System.loadLibrary("GPM");
    }

    // 游戏Activity设置
    public static native void setGameActivity(String className);

    // ========== Report Event系列方法 ==========
    public static native long createReportEvent(String name);
    /**
     * The event argument is the long returned by createReportEvent. This variant pairs an int key
     * with a String value, so the field is picked by number rather than by name.
     */
    public static native void addIS(long event, int key, String value);
    /**
     * Same handle, but both key and value are Strings, for fields addressed by name.
     */
    public static native void addSS(long event, String key, String value);
    /**
     * Int key with a long value, so numbers beyond the int range pass without truncation.
     */
    public static native void addIL(long event, int key, long value);
    /**
     * Only the handle is passed here, so whatever the report carries must already have been
     * attached through the add stubs.
     */
    public static native void report(long event);
    /**
     * On the Java side the handle is a plain long, so nothing here stops it being passed again
     * after this call. Keeping the order create, add, report, destroy is left to callers.
     */
    public static native void destroyReportEvent(long event);

    // ========== Init Native Session ==========
    public static native void initNativeSession(
        String paramType,
        int sessionType,
        String str,
        String str2,
        int symLen1, int symLen2, int symTmod, int symFlag,
        String param3,
        String str3,
        String str4,
        long hisL, long hisU,
        int validId,
        boolean booEp
    );

    // ========== Device Info ==========
    public static native void initNativeDeviceInfo(
        String BRAND,
        String DEVICE,
        String MANUFACTURER,
        String MODEL,
        String PRODUCT,
        String BOARD,
        String HARDWARE,
        String VERSION_RELEASE,
        int VERSION_SDK_INT,
        int CPU_CORE_NUM,
        int CPU_MAX_FREQ,
        int HAS_SDCARD,
        int TOTAL_MEM_SIZE,
        String FINGER_PRINT,
        String ANDROID_ID,
        String EXTRA_ID,
        int SCREEN_WIDTH,
        int SCREEN_HEIGHT,
        int RUNTIME_TYPE,
        int RUNTIME_VERSION,
        String GPU_VENDOR,
        String GPU_RENDERER,
        String GPU_VERSION,
        String GPU_EXTENSIONS,
        String CPU_MODEL,
        String CPU_ARCH,
        int CPU_FEATURES,
        int CPU_BOGOMIPS,
        int BATTERY_CAPACITY,
        float BATTERY_VOLTAGE,
        float BATTERY_TEMPERATURE,
        boolean IS_CHARGING,
        int CHARGE_TYPE,
        String NETWORK_TYPE,
        String TELEPHONY_DEVICE_ID
    );

    // ========== Logger ==========
    public static native void nativeLogger(int level, String tag);

    // ========== Cloud Control ==========
    public static native void initNativeCCService();
    /**
     * Each cloud-control getter takes a key name and a caller-chosen default of the same type as
     * its result. The int, long, double, boolean and String variants differ only in that type.
     */
    public static native int getIntByCCService(String name, int defaultValue);
    public static native long getLongByCCService(String name, long defaultValue);
    public static native double getDoubleByCCService(String name, double defaultValue);
    public static native boolean getBoolByCCService(String name, boolean defaultValue);
    /**
     * Unlike the primitive getters, this one returns an object reference, so both its default and,
     * as far as the Java signature goes, its result may be null.
     */
    public static native String getStringByCCService(String name, String defaultValue);
    /**
     * Passes the APMCCStrategy object itself rather than its separate values, so native code
     * receives a reference to the Java object.
     */
    public static native void initNativeCCStrategy(APMCCStrategy strategy);

    // ========== GPM Level Control ==========
    public static native void setQuality(int quality, int reportPr);
    public static native void setRevisedVersion(String customUrl);
    /**
     * GPMOnMarkLevelLoad, GPMOnSetQuality, GPMOnFpsNotify and GPMOnLog each take a single String,
     * so any structure in that data has to be encoded into the text by the caller.
     */
    public static native void GPMOnMarkLevelLoad(String info);
    public static native void SetCsDeviceId(String str);
    public static native void GPMOnSetQuality(String info);
    /**
     * Quality, reason and str_n arrive as ints, while the hash and payload are Strings passed
     * through unchanged from Java.
     */
    public static native void levelControl(int quality, int reason, int str_n, String lfHash, String payload);

    // ========== TDM Package ==========
    public static native void packetAndSendByTDM(
        String tdmPackageName,
        int type,
        int srcId,
        int eventType,
        String eventName,
        int status,
        long time,
        int count,
        int flag,
        String str1,
        String str2,
        String str3,
        String supplyjson
    );

    // ========== Daemon ==========
    public static native void nativeDaemonInit(String serverIP, String myName, String processPath, String SN);

    // ========== Event System ==========
    public static native void postEvent(int eventId, String customData);

    // ========== Set Gfx Info ==========
    public static native void nativeSetGfxInfo(String gfxStatus, String path, String exceptionMsg);

    // ========== Frame Monitor ==========
    public static native void postFrame();

    // ========== NTL 监控 ==========
    public static native void postNTL(int ntl);

    // ========== Fb Status ==========
    public static native void postFbStatus(int status, String path, String exceptionMsg);

    // ========== LowMem Monitor ==========
    public static native void readLowMemInfoMmap();

    /**
     * The value arrives as text here, unlike postFreshRate and setTargetFramerate, which take
     * ints.
     */
    public static native void GPMOnFpsNotify(String str);

    // ========== 热量监控 ==========
    public static native int getNativeBatteryTemp();

    // ========== Wifi 周边设备个数监控 ==========
    public static native void postWifiHosts(int count);

    // ========== Traceroute ==========
    public static native void traceRoute(String addr);

    // ========== Pss ==========
    public static native void postPssValue(int total_pss, int total_shared_dirty, int total_swappable_pss, int total_shared_clean);

    // ========== 远程数值 ==========
    public static native void postRemoteValue(String namespace, int value);

    // ========== 省电模式 ==========
    public static native void postBatterySaveMode(boolean enabled);

    // ========== 温控监控 ==========
    public static native void postThermalStatus(int status);

    // ========== Wifi监控 ==========
    public static native void postWifiInfo(String ssid, int rssi, int frequency, int linkSpeed, int networkId, int supplicantState);
    /**
     * Connection state arrives as a long here, unlike postNetworkState, which takes a boolean. The
     * lengths are longs too, so byte counts above the int range fit.
     */
    public static native void postNetTraffic(int type, long lenOfLastPack, long isConnected, long lenOfRevPack, long endvert);
    /**
     * All six readings pass as 32-bit floats, so latitude and longitude reach native code with
     * float precision of about seven significant digits.
     */
    public static native void postCoordinates(float latitude, float longitude, float altitude, float speed, float azimuth, float accuracy);

    // ========== Frame Hook ==========
    public static native int getNativeFrames();

    // ========== Oom 风险因子 ==========
    public static native void postOomMemFactor(int memSize);

    // ========== 服务器时间 ==========
    public static native void syncServerTime(long servertime, long bootime, int ret);

    // ========== NativeMonitor ==========
    public static native void startNativeMonitoring();

    // ========== 系统状态 ==========
    public static native void postNetworkState(int type, boolean isActive);
    /**
     * All three values are ints, so any memory size passed this way is limited to the int range.
     */
    public static native void postLowMemoryStatus(int threshold, int lowMemory, int avaliable);
    public static native void postDisplayChange(int cfgControl, int new_config);
    /**
     * Eight ints in a fixed order. Temperature and voltage are ints here, while
     * initNativeDeviceInfo takes them as floats, so callers must turn them into whole numbers
     * first.
     */
    public static native void postBatteryInfo(int status, int health, int temperature, int level, int plugged, int voltage, int scale, int current);
    /**
     * Pause is an int rather than a boolean, so the numeric encoding of the state is the caller's
     * choice.
     */
    public static native void postPause(int pause);

    // ========== 应用启动时间 ==========
    public static native void postStartUpTime(long startUpTime, long typeInt, boolean isFromTime);

    // ========== Gpu Info ==========
    public static native EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan();

    // ========== Log ==========
    public static native void GPMOnLog(String info);

    // ========== 开启调试模式 ==========
    public static native void enableDebugMode();

    // ========== 设置设备类型 ==========
    public static native void setDeviceClass(int dev_class);

    // ========== 平台信息 ==========
    public static native String getPlatformInfo();

    // ========== 本地策略 ==========
    public static native void setLocalStrategy(int tuica, boolean qqbrowser);

    // ========== 设置目标帧率 ==========
    public static native void setTargetFramerate(int fps);

    // ========== 刷新率 ==========
    public static native void postFreshRate(int refreshRate);

    // ========== 检测设备是否为模拟器 ==========
    public static native int checkEmulator(String name, String type);

    // ========== 开启详细日志 ==========
    public static native void enableVerboseMode();

    // ========== NativeSetEngineInfo ==========
    public static native void nativeSetEngineInfo(String str, String str2, String str3, String str4, int unityVersion, int value2, int value3, int value4, int matchLevel, int langType);

    // ========== 设置 OpenId ==========
    public static native void setOpenId(String str);

    // ========== 开启单机上报 ==========
    public static native void enableStandaloneReport();
}
