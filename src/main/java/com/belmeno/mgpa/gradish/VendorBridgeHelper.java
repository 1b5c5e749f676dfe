/*
 * Connects the game's data flow to a device vendor channel through VendorBridgeManager, using only
 * static state. initVendorBridge hands over cloud settings and logging and OS hooks, then starts
 * probing the configured vendor list. The listener records the connected vendor type, and on
 * finish it marks the helper initialized, sends start-up data and replays cached game data.
 * Outgoing game data is dropped while no vendor type is recorded; otherwise it passes
 * isDataAllowed and transformValue before reaching the manager. Incoming vendor updates become
 * JSON messages for the app through MessageSender, with thermal updates throttled by shared
 * last-value and last-time fields.
 */
package com.belmeno.mgpa.gradish;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorBridgeHelper {
    /**
     * Volatile because it is set from the connection callback and read through isInitialized; the
     * send methods check vendorType instead.
     */
    private static volatile boolean initialized = false;
    /**
     * These start values let the first thermal update through, unless that value is -1 or the
     * device has been up for less than 5 seconds.
     */
    private static int lastThrottleValue = -1;
    private static long lastThrottleTime = 0;
    /**
     * Stays NONE until onConnectSuccess, and the four public send methods return early while it is
     * NONE.
     */
    private static VendorBridgeType vendorType = VendorBridgeType.NONE;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Default mapping: 3 or more gives 2, 1 or 2 gives 1, and anything lower gives 0.
     */
    private static int toLevel(int vendorLevel) {
        if (vendorLevel >= 3) {
            return 2;
        }
        if (vendorLevel >= 1) {
            return 1;
        }
        return 0;
    }

    // Maps the vendor's raw level to the 0..2 frequency level, depending on the vendor.
    private static int toVendorLevel(VendorBridgeType type, int level) {
        // The case-insensitive name checks run before the enum switch. The first pair of names
        // maps 3 or more to 2, exactly 2 to 1 and anything else to 0. The third name maps 2 or
        // more to 2 and exactly 1 to 1.
        if (type != null) {
            if (type.getName().equalsIgnoreCase("huawei")
                    || type.getName().equalsIgnoreCase("koghuawei")) {
                if (level >= 3) {
                    return 2;
                }
                if (level == 2) {
                    return 1;
                }
                return 0;
            } else if (type.getName().equalsIgnoreCase("samsung2")) {
                if (level >= 2) {
                    return 2;
                }
                if (level == 1) {
                    return 1;
                }
                return 0;
            }
        }
        // A null type falls through the name checks and throws NullPointerException here;
        // buildThermalJson catches it and returns null.
        switch (type) {
            case OPPO:
            case KOGSOCKET:
            case SOCKET:
            case VIVO_KOG_BINDER:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                // For example, level 1 gives 1 and level 5 gives 2, so this group reaches the top
                // level one step earlier than the default.
                if (level >= 2) {
                    return 2;
                }
                if (level == 1) {
                    return 1;
                }
                return 0;
            case VIVO_BINDER:
            case VIVO_SOCKET:
                // Same cut-offs as toLevel: level 2 gives 1, level 3 gives 2.
                if (level >= 3) {
                    return 2;
                }
                if (level >= 1) {
                    return 1;
                }
                return 0;
            default:
                return toLevel(level);
        }
    }

    /**
     * Returns null when the value is not an integer, since parseInt throws inside the try. A
     * temperature update carries the temperature, signal "2" and the derived frequency level. A
     * frequency-level update carries signal "2" and the level. A frequency signal of 2, or any
     * other key, yields "{}", which the caller drops by length.
     */
    private static String buildThermalJson(VendorBridgeType type, VendorKey key, String value) {
        String jsonString;
        try {
            JSONObject json = new JSONObject();
            int temp = Integer.parseInt(value);
            if (key == VendorKey.TEMPERATURE_LEVEL) {
                json.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(temp));
                json.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                json.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(toVendorLevel(type, temp)));
            } else if (key == VendorKey.FREQUENCY_LEVEL) {
                json.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                json.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(toVendorLevel(type, temp)));
            } else if (key == VendorKey.FREQUENCY_SIGNAL && temp != 2) {
                json.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), value);
            }
            jsonString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = null;
        }
        return jsonString;
    }

    // Drops a repeated value and any update within 5 seconds of the last accepted one.
    private static boolean shouldSendThermal(VendorBridgeType type, VendorKey key, String value) {
        // A non-numeric value throws NumberFormatException out of this method, since nothing here
        // catches it.
        int thermal = Integer.parseInt(value);
        // The last value is shared by all three thermal keys, so a frequency level equal to the
        // last accepted temperature is dropped too.
        if (thermal == lastThrottleValue) {
            return false;
        }
        // Rejected updates leave both fields unchanged, so the 5-second window runs from the last
        // accepted update; elapsedRealtime keeps the window independent of wall-clock changes.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastThrottleTime < 5000) {
            return false;
        }
        lastThrottleValue = thermal;
        lastThrottleTime = currentTime;
        return true;
    }

    /**
     * Returns the key unchanged; the send paths call it to get the key that is written to the
     * vendor.
     */
    private static int identityKey(int key) {
        return key;
    }

    private static String transformValue(int key, String value) {
        // Only the scene key is rewritten. The new scene is also stored through
        // CloudConfig.setTransformedScene, so each such call has that side effect.
        if (key == EventType.SCENE.getKey()) {
            String newValue = transformScene(value, VendorBridgeManager.getAvailableVendorBridgeType());
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", value, newValue);
            CloudConfig.setTransformedScene(newValue);
            return newValue;
        }
        return value;
    }

    public static void initVendorBridge() {
        CloudSettings settings = CloudConfigSections.getInstance().config.vendorSettings;
        if (settings != null) {
            String vbCfg = settings.getVendorBridgeConfig();
            // Empty config strings are not passed to the manager.
            if (!TextUtils.isEmpty(vbCfg)) {
                VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_PERMISSION_CODE, vbCfg);
            }
            String sspCfg = settings.getSspConfig();
            if (!TextUtils.isEmpty(sspCfg)) {
                VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_GAME_FLAGS, sspCfg);
            }
        }
        // Routes the manager's logging and its brand and manufacturer lookups to LogUtil and
        // DeviceUtil.
        VendorBridgeManager.setProxyUtils(new IVendorBridge.LogTool() {
            @Override
            public void debug(String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void error(String msg) {
                LogUtil.error(msg);
            }

            @Override
            public boolean isDebugMode() {
                return LogUtil.isDebugLogOpen();
            }

            @Override
            public void print(String msg) {
                LogUtil.print(msg);
            }
        }, new IVendorBridge.OSTool() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        });

        // buildVendorList can pass null here when no channels are configured.
        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(),
                buildVendorList(), new ServerConnectionListener() {
                    @Override
                    public void onConnectFail() {

                    }

                    @Override
                    public void onConnectFinished() {
                        // Marks the helper ready, then sends the start-up map before replaying
                        // cached game data, so the start scene goes out ahead of the cache.
                        VendorBridgeHelper.initialized = true;
                        VendorBridgeHelper.onConnected();
                        VendorBridgeHelper.resendCachedData();
                    }

                    @Override
                    public void onConnectionBroken() {

                    }

                    //remember which vendor bridge was connected
                    @Override
                    public void onConnectSuccess(VendorBridgeType type) {
                        // Game data can flow once this is set, even before onConnectFinished marks
                        // the helper initialized.
                        vendorType = type;
                    }

                    //update the vendor phone info and send the related data to app
                    @Override
                    public void onUpdatePhoneInfo(VendorKey key, String value) {

                        LogUtil.debug("phone info update key: %d , value: %s", key.getKey(),
                                String.valueOf(value));

                        JsonMessage message;
                        switch (key) {
                            case UNIQUE_ID:

                                // An empty id is not stored.
                                if (!TextUtils.isEmpty(value)) {
                                    DeviceInfoHelper.setUniqueId(value);
                                }
                                break;
                            case FREQUENCY_SIGNAL:
                            case FREQUENCY_LEVEL:
                            case TEMPERATURE_LEVEL:
                                // All three thermal keys share one throttle, and a throttled
                                // update is not sent later.
                                if (!shouldSendThermal(vendorType, key, value)) {
                                    LogUtil.debug("thermal state update frequency is limited!.");
                                    break;
                                }
                                String thermalJson = buildThermalJson(vendorType, key, value);
                                if (thermalJson == null) {
                                    LogUtil.error("wrapper vendor thermal data exception.");
                                    break;
                                }
                                // A length of 2 or less means "{}", as with a frequency signal of
                                // 2, which carries nothing to send.
                                if (thermalJson.length() <= 2) {
                                    LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                                    break;
                                }
                                message = new JsonMessage(MessageType.VENDOR, thermalJson);
                                MessageSender.getInstance().sendMessage(message);
                                break;
                            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("PreDownloadServiceSwitch", value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The message is still sent if the put failed, and then carries
                                // "{}".
                                message = new JsonMessage(MessageType.PRE_DOWNLOAD_SERVICE, json.toString());
                                MessageSender.getInstance().sendMessage(message);
                                break;
                            case FrameInterpolation:
                                JSONObject objFrameInterpolation = new JSONObject();
                                try {
                                    // The key's numeric id is the JSON name; the same JSON is
                                    // offered to a VendorQueues queue and also sent to the app at
                                    // once.
                                    objFrameInterpolation.put(String.valueOf(key.getKey()), value);
                                    String frameInterpolationJson = objFrameInterpolation.toString();
                                    VendorQueues.frameInterpolationQueue.offer(frameInterpolationJson);
                                    message = new JsonMessage(MessageType.VENDOR, frameInterpolationJson);
                                    MessageSender.getInstance().sendMessage(message);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case SuperResolution:
                                JSONObject objSharpen = new JSONObject();
                                try {
                                    // Handled the same way as frame interpolation, with its own
                                    // queue.
                                    objSharpen.put(String.valueOf(key.getKey()), value);
                                    String sharpenJson = objSharpen.toString();
                                    VendorQueues.superResolutionQueue.offer(sharpenJson);
                                    message = new JsonMessage(MessageType.VENDOR, sharpenJson);
                                    MessageSender.getInstance().sendMessage(message);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onUpdatePhoneInfo(String msgType, String value) {
                        // String-typed updates are forwarded as a vendor message carrying the
                        // value as given, without wrapping.
                        JsonMessage message = new JsonMessage(MessageType.VENDOR, value);
                        MessageSender.getInstance().sendMessage(message);
                    }
                });
    }

    /**
     * Filters the pair and then transforms the value; a rejected pair is only logged, and nothing
     * is cached while no vendor is set.
     */
    public static void sendGameData(int dataKey, String dataValue) {
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }
        boolean allowed = isDataAllowed(dataKey, dataValue);
        if (allowed) {
            int mappedKey = identityKey(dataKey);
            String transValue = transformValue(dataKey, dataValue);
            VendorBridgeManager.updateGameInfo(mappedKey, transValue);
        } else {
            LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.", dataKey, dataValue);
        }
    }

    static void onConnected() {
        sendStartupInfo();
    }

    /**
     * Returns "" rather than defaultValue when the manager throws.
     */
    public static String getSystemData(VendorKey key, String defaultValue) {
        String systemData = "";
        try {
            systemData = VendorBridgeManager.getSystemData(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemData;
    }

    /**
     * Returns "-1" when the manager throws.
     */
    public static String getPreDownloadSwitch(String defaultValue) {
        String preDownloadSwitch = "-1";
        try {
            preDownloadSwitch = VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preDownloadSwitch;
    }

    /**
     * Falls back to the input scene when the transform is disabled, the cloud transform config is
     * missing, or the transform returns null.
     */
    public static String transformScene(String scene, VendorBridgeType type) {
        String newScene;
        if (!CloudConfig.isSceneTransformEnabled()) {
            LogUtil.debug("do not need transform scene for vendor/game/channel.");
            newScene = scene;
        } else {
            if (CloudConfigSections.getInstance().config.sceneTransform == null) {
                LogUtil.debug("can't get transform scene config from cloud, ple check it.");
                newScene = scene;
            } else {
                newScene = CloudConfigSections.getInstance().config.sceneTransform.transform(scene);
                if (newScene == null) {
                    newScene = scene;
                }
            }
        }

        return newScene;
    }

    /**
     * Only the main pair is checked by isDataAllowed, and it is put untransformed. Entries of data
     * are transformed but not filtered, they overwrite the main pair on an equal key, and any
     * entry whose key is not an integer is skipped. Without data, the main pair is sent alone.
     */
    public static void sendSspGameData(int dataKey, String dataValue, HashMap<String, String> data) {
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }
        if (!isDataAllowed(dataKey, dataValue)) {
            return;
        }
        if (data != null) {
            HashMap<Integer, String> map = new HashMap<Integer, String>();
            map.put(dataKey, dataValue);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                try {
                    int key = Integer.parseInt(entry.getKey());
                    String value = entry.getValue();
                    int mappedKey = identityKey(key);
                    String transValue = transformValue(key, value);
                    map.put(mappedKey, transValue);
                } catch (Exception ex) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                }
            }
            VendorBridgeManager.updateGameInfoToSSP(map);
        } else {
            VendorBridgeManager.updateGameInfoToSSP(dataKey, dataValue);
        }
    }

    /**
     * data must not be null. Each entry is filtered and transformed, and a non-integer key throws
     * inside the try and is skipped. The map is sent even if nothing passed; for example,
     * {"abc":"1"} sends an empty map.
     */
    public static void sendGameInfo(HashMap<String, String> data) {
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            try {
                int dataKey = Integer.parseInt(key);
                String dataValue = entry.getValue();
                boolean allowed = isDataAllowed(dataKey, dataValue);
                if (allowed) {
                    int mappedKey = identityKey(dataKey);
                    String value = transformValue(dataKey, dataValue);
                    map.put(mappedKey, value);
                } else {
                    LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.", dataKey, dataValue);
                }
            } catch (Exception ex) {
                LogUtil.debug("game data for vendor transform exception. key: %s", key);
            }
        }
        VendorBridgeManager.updateGameInfo(map);
    }

    /**
     * Entries of data are filtered but those of sspData are not. sspData is merged second, so on
     * an equal key its value wins. data must not be null; sspData may be.
     */
    public static void sendMergedSspData(HashMap<String, String> data, HashMap<String, String> sspData) {
        if (vendorType == VendorBridgeType.NONE) {
            return;
        }
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            try {
                int key = Integer.parseInt(entry.getKey());
                String value = entry.getValue();
                boolean allowed = isDataAllowed(key, value);
                if (allowed) {
                    int mappedKey = identityKey(key);
                    String dataValue = transformValue(key, value);
                    map.put(mappedKey, dataValue);
                }
            } catch (Exception ex) {
                LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", entry.getKey());
            }
        }

        if (sspData != null) {
            for (Map.Entry<String, String> entry : sspData.entrySet()) {
                try {
                    int key = Integer.parseInt(entry.getKey());
                    String value = entry.getValue();
                    int mappedKey = identityKey(key);
                    String dataValue = transformValue(key, value);
                    map.put(mappedKey, dataValue);
                } catch (Exception ex) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", entry.getKey());
                }
            }
        }

        VendorBridgeManager.updateGameInfoToSSP(map);
    }

    private static boolean isDataAllowed(int dataKey, String dataValue) {
        // Each listed key is rejected when its cloud switch is off, and RESET_THREAD_TID and
        // OPEN_ID are always rejected. Keys that get past these checks still go through the cloud
        // data filter, and with no filter they are allowed.
        if (dataKey == EventType.SCENE.getKey()) {
            if (!CloudConfig.isSceneDataEnabled()) {
                return false;
            }
        }

        if (dataKey == EventType.THREAD_TID.getKey()) {
            if (!CloudConfig.isThreadTidEnabled()) {
                return false;
            }
        }
        if (dataKey == EventType.LIGHT_THREAD_TID.getKey()) {
            if (!CloudConfig.isLightThreadTidEnabled()) {
                return false;
            }
        }
        if (dataKey == EventType.RESET_THREAD_TID.getKey()) {
            return false;
        }
        if (dataKey == EventType.USERS_COUNT.getKey()) {
            if (!CloudConfig.isUsersCountEnabled()) {
                return false;
            }
        }

        if (dataKey == EventType.NET_LATENCY.getKey()) {
            if (!CloudConfig.isNetLatencyEnabled()) {
                return false;
            }
        }

        if (dataKey == EventType.CPU_LEVEL.getKey()) {
            if (!CloudConfig.isCpuLevelEnabled()) {
                return false;
            }
        }
        if (dataKey == EventType.GPU_LEVEL.getKey()) {
            if (!CloudConfig.isGpuLevelEnabled()) {
                return false;
            }
        }

        if (dataKey == EventType.OPEN_ID.getKey()) {
            return false;
        }

        if (CloudConfigSections.getInstance().config.dataFilter != null) {
            return !CloudConfigSections.getInstance().config.dataFilter.isBlocked(String.valueOf(dataKey), dataValue);
        }
        return true;
    }

    /**
     * Returns null, not an empty list, when no channels are configured. Names that map to NONE are
     * skipped, and config order and duplicates are kept. vendorChannels itself must be set.
     */
    private static ArrayList<VendorBridgeType> buildVendorList() {
        ArrayList<VendorBridgeType> list = new ArrayList<VendorBridgeType>();
        ArrayList<String> vendors = CloudConfigSections.getInstance().config.vendorChannels.getChannels();
        if (vendors == null) {
            return null;
        }
        for (String vendor : vendors) {
            VendorBridgeType type = VendorBridgeType.getTypeByStr(vendor);
            if (type != VendorBridgeType.NONE) {
                list.add(type);
            }
        }
        return list;
    }

    public static String getSspHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    public static String getUniqueId() {
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID.getKeyStr(), "");
    }

    public static VendorBridgeType getVendorType() {
        return vendorType;
    }

    public static boolean isSspAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }

    public static void resendCachedData() {
        // Number-keyed entries are batched into one sendDataMap call, while String-keyed entries
        // are sent one by one as they are met, ahead of the batch. Entries with other key types
        // are logged and dropped.
        ConcurrentHashMap<Object, String> cacheMap = CloudConfig.cachedGameData;
        if (cacheMap != null && cacheMap.size() > 0) {
            HashMap<Object, String> packMap = new HashMap<Object, String>();
            for (ConcurrentHashMap.Entry<Object, String> entry : CloudConfig.cachedGameData.entrySet()) {
                if (entry.getKey() instanceof Number) {
                    packMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    MessageSender.getInstance().sendData(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }
            // Sends even when every key was a String, and then the map is empty. Setting the cache
            // to null means the replay happens only once.
            MessageSender.getInstance().sendDataMap(packMap);
            CloudConfig.cachedGameData = null;
        } else {
            LogUtil.debug("no cache data need to resend.");
        }
        // Runs whether or not there was cached data.
        VivoPreDownload.checkAndReport();
    }

    /**
     * Always sends the START scene. The net latency scene is added only when it is non-empty, and
     * each net switch is added as "1" only when it is on. Keys are the string forms of the event
     * keys.
     */
    private static void sendStartupInfo() {
        HashMap<Object, String> map = new HashMap<Object, String>();
        map.put(EventType.SCENE.getKeyStr(), SceneName.START.getValue());
        if (!TextUtils.isEmpty(CloudConfigSections.getInstance().config.netLatencyOptScene)) {
            map.put(EventType.NET_LATENCY_OPT_SCENE.getKeyStr(), CloudConfigSections.getInstance().config.netLatencyOptScene);
        }
        if (CloudConfig.netSwitches.localWifiOptimize) {
            map.put(EventType.LOCAL_WIFI_OPTIMIZE.getKeyStr(), "1");
        }
        if (CloudConfig.netSwitches.wifiUplinkOptimize) {
            map.put(EventType.WIFI_UPLINK_OPTIMIZE.getKeyStr(), "1");
        }
        if (CloudConfig.netSwitches.netSmartSelection) {
            map.put(EventType.NET_SMART_SELECTION.getKeyStr(), "1");
        }
        MessageSender.getInstance().sendDataMap(map);
    }
}
