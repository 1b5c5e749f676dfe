/*
 * Finds a vendor performance service reachable on the device, then routes game data to it and
 * system data back from it. checkAvailableVendorBridge turns a list of bridge types into a chain
 * of VendorBridgeBase objects and starts checking at its head. The bridge reported by the success
 * callback is stored in sAvailableVendorBridge, and every forwarding method afterwards reads that
 * field and only logs when it is null. Phone-info callbacks also fill the SharedState singleton,
 * whose support lists and cached unique id answer isSceneSupported, isStrategySupported and
 * getSystemData.
 */
package com.belmeno.mgpa.vendor;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.ConfigUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.utils.OSUtil;
import com.belmeno.mgpa.vendor.utils.VendorBridgeBase;
import com.belmeno.mgpa.vendor.utils.SamsungContext;
import com.belmeno.mgpa.vendor.utils.XiaomiVendorBridge;
import com.belmeno.mgpa.vendor.utils.VendorConnectListener;
import com.belmeno.mgpa.vendor.utils.StandardBinderBridge;
import com.belmeno.mgpa.vendor.utils.KogHuaweiBridge;
import com.belmeno.mgpa.vendor.utils.HuaweiGameKitBridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderV2Bridge;
import com.belmeno.mgpa.vendor.utils.BinderV1Bridge;
import com.belmeno.mgpa.vendor.utils.BinderV2Bridge;
import com.belmeno.mgpa.vendor.utils.KogSocketBridge;
import com.belmeno.mgpa.vendor.utils.MessageBridge;
import com.belmeno.mgpa.vendor.utils.VivoKogBridge;
import com.belmeno.mgpa.vendor.utils.SocketBridge;
import com.belmeno.mgpa.vendor.utils.VivoSocketBridge;
import com.belmeno.mgpa.vendor.utils.OppoCosaBridge;
import com.belmeno.mgpa.vendor.utils.SharedState;
import com.belmeno.mgpa.vendor.utils.OppoOifaceBridge;
import com.belmeno.mgpa.vendor.utils.SupportInfo;
import com.belmeno.mgpa.vendor.utils.VendorContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class VendorBridgeManager {

    /**
     * Keys understood by setConfigData; any other key is ignored.
     */
    public static final int CONFIG_KEY_VIVO_PERMISSION_CODE = 1;
    public static final int CONFIG_KEY_VIVO_GAME_FLAGS = 2;
    private static final String TAG = "VendorBridge";

    /**
     * Written only under the class lock in the success callback and read without a lock; volatile
     * makes a newly connected bridge visible to other threads. Nothing in this class clears it, so
     * later checks return early.
     */
    private static volatile IVendorBridge sAvailableVendorBridge;

    /**
     * Stays false until a STRATEGY_SUPPORT callback has parsed a scene list; the int is boxed, so
     * contains compares Integer values.
     */
    public static boolean isSceneSupported(int scene) {
        SharedState state = SharedState.getInstance();
        if (state.supportInfo != null && state.supportInfo.supportScenes != null) {
            return state.supportInfo.supportScenes.contains(scene);
        }
        return false;
    }

    public static boolean isStrategySupported(VendorStrategy strategy) {
        SharedState state = SharedState.getInstance();
        if (state.supportInfo != null && state.supportInfo.supportFuncs != null) {
            return state.supportInfo.supportFuncs.contains(strategy);
        }
        return false;
    }

    public static boolean isSSPAvailable() {
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().isSSPAvailable();
        }
        LogUtil.debug("no vendor bridge is available!");
        return false;
    }

    /**
     * Checks the bridges of the default list built for this device's manufacturer.
     */
    public static void checkAvailableVendorBridge(Context context, ServerConnectionListener listener) {
        checkAvailableVendorBridge(context, getDefaultBridgeTypeList(), listener);
    }

    /**
     * The early checks run in order. An existing bridge ends the call with no listener callback,
     * and a null context is rejected before AppUtil.init receives it. A null listener or an empty
     * list stops the call before any bridge is created.
     */
    public static void checkAvailableVendorBridge(Context context, ArrayList<VendorBridgeType> bridgeList, ServerConnectionListener listener) {
        if (getAvailableVendorBridgeAdapter() != null) {
            LogUtil.debug("vendor bridge is connected, needn't check again! bridge type: %s", getAvailableVendorBridgeType().getName());
            return;
        }
        if (context == null) {
            LogUtil.error("the context for check vendor bridge should not be null!");
            return;
        }
        AppUtil.init(context);
        if (listener == null) {
            LogUtil.error("the listener should not be null!");
            return;
        }
        if (bridgeList == null || bridgeList.size() == 0) {
            LogUtil.print("vendor bridge list is null or empty, use local default to check!");
            return;
        }
        // One adapter is shared by every bridge in the chain; it records results in this class and
        // in SharedState, then passes them on to the caller's listener.
        VendorConnectListener connectListener = new VendorConnectListener() {
            @Override
            public void onConnectSuccess(IVendorBridge vendorBridge) {
                LogUtil.print("vendor bridge check success! type: " + vendorBridge.getBridgeType().getName());
                // The field is set before the listener runs, so getAvailableVendorBridgeType
                // inside the callback already returns this bridge's type.
                synchronized (VendorBridgeManager.class) {
                    sAvailableVendorBridge = vendorBridge;
                }
                listener.onConnectSuccess(getAvailableVendorBridgeType());
            }

            @Override
            public void onConnectFail(IVendorBridge vendorBridge) {
                LogUtil.debug("vendor bridge check failed! type: %s", vendorBridge.getBridgeType().getName());
                // Only the failure itself is reported; which bridge failed is logged here and not
                // passed to the listener.
                listener.onConnectFail();
            }

            @Override
            public void onConnectionBroken(IVendorBridge vendorBridge) {
                LogUtil.debug("vendor bridge is broken! type: %s", vendorBridge.getBridgeType().getName());
                listener.onConnectionBroken();
            }

            @Override
            public void onConnectFinished() {
                listener.onConnectFinished();
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String info) {
                // The switch only updates shared state; keys without a case go straight to the
                // block check below.
                switch (key) {
                case UNIQUE_ID:
                    // An empty id is not cached, so getSystemData(UNIQUE_ID) keeps asking the
                    // bridge.
                    if (TextUtils.isEmpty(info)) {
                        LogUtil.error("the vendor unique id is empty, ple check!");
                    } else {
                        // getSystemData(UNIQUE_ID) answers from this field.
                        SharedState.getInstance().uniqueId = info;
                    }
                    break;
                case STRATEGY_SUPPORT:
                    SharedState state = SharedState.getInstance();
                    if (TextUtils.isEmpty(info)) {
                        LogUtil.debug("the vendor strategy get null, maybe device is not support!");
                        break;
                    }
                    try {
                        LogUtil.debug("the vendor strategy json: %s", info);
                        // Parsing happens before SupportInfo is replaced, so invalid JSON keeps
                        // the previous lists. Valid JSON replaces them with a fresh SupportInfo
                        // whose lists are filled below.
                        JSONObject strategyObj = new JSONObject(info);
                        state.supportInfo = new SupportInfo();
                        if (!TextUtils.isEmpty(strategyObj.optString("Version", ""))) {
                            // the version value is not stored
                        }
                        // Falls back to the key text of STRATEGY_SUPPORT when "SupportFunc" is
                        // absent, and to an empty string when neither key exists.
                        String funcStr = strategyObj.has("SupportFunc") ? strategyObj.optString("SupportFunc")
                                : (strategyObj.has(VendorKey.STRATEGY_SUPPORT.getKeyStr()) ? strategyObj.optString(VendorKey.STRATEGY_SUPPORT.getKeyStr()) : "");
                        if (!TextUtils.isEmpty(funcStr)) {
                            // Brackets are removed only when both are present. Example: "[1,2,9]"
                            // becomes "1,2,9", and each part goes to VendorStrategy.getStrategy.
                            // Parts that map to NOT_FOUND are dropped, so supportFuncs may stay
                            // null.
                            if (funcStr.contains("[") && funcStr.contains("]")) {
                                funcStr = funcStr.replace("[", "").replace("]", "");
                            }
                            SupportInfo supportInfo = state.supportInfo;
                            for (String func : funcStr.split(",")) {
                                VendorStrategy strategy = VendorStrategy.getStrategy(func);
                                if (strategy != VendorStrategy.NOT_FOUND) {
                                    if (supportInfo.supportFuncs == null) {
                                        supportInfo.supportFuncs = new ArrayList<>();
                                    }
                                    supportInfo.supportFuncs.add(strategy);
                                }
                            }
                        }
                        String sceneStr = strategyObj.has("SupportScene") ? strategyObj.optString("SupportScene")
                                : (strategyObj.has(VendorKey.SCENE_SUPPORT.getKeyStr()) ? strategyObj.optString(VendorKey.SCENE_SUPPORT.getKeyStr()) : "");
                        if (!TextUtils.isEmpty(sceneStr)) {
                            SupportInfo supportInfo = state.supportInfo;
                            // Example: "3,x, 5" adds only 3, because "x" and " 5" (with its space)
                            // both fail Integer.parseInt and are skipped.
                            for (String sceneItem : sceneStr.split(",")) {
                                try {
                                    int scene = Integer.parseInt(sceneItem);
                                    if (supportInfo.supportScenes == null) {
                                        supportInfo.supportScenes = new ArrayList<>();
                                    }
                                    supportInfo.supportScenes.add(scene);
                                } catch (Exception ignored) {
                                    // entries that are not numbers are skipped
                                }
                            }
                        }
                        // A flag other than 1 is only logged; any lists parsed above stay in
                        // place.
                        if (strategyObj.optInt("IsSupport", 0) != 1) {
                            LogUtil.debug("this vendor device don't support any strategy!");
                        }
                    } catch (Exception exception) {
                        LogUtil.error("the vendor strategy json parse exception!");
                    }
                    break;
                }
                // Blocked keys still update SharedState above but never reach the caller's
                // listener.
                if (key.block()) {
                    LogUtil.debug("this vendor data shouldn't send to app, key: %d", key.getKey());
                    return;
                }
                listener.onUpdatePhoneInfo(key, info);
            }

            @Override
            public void onUpdatePhoneInfo(String keyStr, String info) {
                // String keys have no local meaning and are always forwarded; the log only notes
                // that the key is outside VendorKey.
                listener.onUpdatePhoneInfo(keyStr, info);
                LogUtil.debug("the callback key is not definition, key: %s, value: %s", keyStr, info);
            }
        };

        // The head is an empty placeholder whose successor is the first usable bridge. This keeps
        // the chain in list order, and types that yield no bridge are skipped without breaking the
        // links. Checking starts from the head.
        VendorBridgeBase head = new VendorBridgeBase();
        VendorBridgeBase bridgeBase = head;
        for (VendorBridgeType bridge : bridgeList) {
            VendorBridgeBase vendorBridge = getVendorBridge(bridge);
            if (vendorBridge != null) {
                vendorBridge.listener = connectListener;
                bridgeBase.successor = vendorBridge;
                bridgeBase = vendorBridge;
            }
        }
        head.checkVendorServer();
    }

    public static void updateGameInfo(GameKey key, String info) {
        updateGameInfo(key.getKey(), info);
    }

    public static void updateGameInfo(int key, String info) {
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfo(key, info);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    public static void updateGameInfoToSSP(int key, String info) {
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(key, info);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * An empty map is dropped before the bridge check, so nothing is logged for it.
     */
    public static void updateGameInfoToSSP(HashMap<Integer, String> gameInfoHashMap) {
        if (gameInfoHashMap.size() <= 0) return;
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(gameInfoHashMap);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    public static void updateGameInfo(HashMap<Integer, String> gameInfoHashMap) {
        if (gameInfoHashMap.size() <= 0) return;
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfo(gameInfoHashMap);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    public static String getSystemData(String keyStr, String param) {
        // Unknown names return null at once, without consulting the bridge.
        VendorKey vendorKey = VendorKey.getVendorKey(keyStr);
        if (vendorKey == VendorKey.UNKNOWN) {
            LogUtil.debug("don't support this vendor key to get system data! key: %s", keyStr);
            return null;
        }
        return getSystemData(vendorKey, param);
    }

    public static String getSystemData(VendorKey key, String param) {
        switch (key) {
        // A cached non-null id is returned even when no bridge is connected; otherwise the request
        // falls through to the bridge.
        case UNIQUE_ID:
            String uniqueId = SharedState.getInstance().uniqueId;
            if (uniqueId != null) {
                return uniqueId;
            }
            break;
        }
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().getSystemData(key, param);
        } else {
            // Null here, and null from the string overload for unknown keys, both mean no answer.
            LogUtil.debug("no vendor bridge is available!");
            return null;
        }
    }

    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return sAvailableVendorBridge;
    }

    /**
     * NONE stands for no connected bridge, so callers need not handle null.
     */
    public static VendorBridgeType getAvailableVendorBridgeType() {
        if (sAvailableVendorBridge == null) {
            return VendorBridgeType.NONE;
        }
        return sAvailableVendorBridge.getBridgeType();
    }

    private static ArrayList<VendorBridgeType> getDefaultBridgeTypeList() {
        ArrayList<VendorBridgeType> bridgeTypeList = new ArrayList<>();
        // Lowercasing makes the manufacturer match case-insensitive. The order of this list is the
        // order in which the chain is built.
        String manufacturer = OSUtil.getManufacturer().toLowerCase();
        // These four generic binder types come first on every device, ahead of the
        // manufacturer-specific ones.
        bridgeTypeList.add(VendorBridgeType.TGPABINDER_INTERNATIONAL);
        bridgeTypeList.add(VendorBridgeType.TGPABINDER_COMMON);
        bridgeTypeList.add(VendorBridgeType.STANDARD_BINDER_V2);
        bridgeTypeList.add(VendorBridgeType.STANDARD_BINDER_V1);
        switch (manufacturer) {
        case "xiaomi":
        case "blackshark":
            bridgeTypeList.add(VendorBridgeType.XIAOMI);
            bridgeTypeList.add(VendorBridgeType.SOCKET);
            return bridgeTypeList;
        case "oppo":
        case "oneplus":
        case "realme":
            bridgeTypeList.add(VendorBridgeType.OPPO_COSA);
            bridgeTypeList.add(VendorBridgeType.OPPO);
            bridgeTypeList.add(VendorBridgeType.KOGSOCKET);
            return bridgeTypeList;
        case "huawei":
        case "honor":
            bridgeTypeList.add(VendorBridgeType.HUAWEI);
            bridgeTypeList.add(VendorBridgeType.KOGSOCKET);
            return bridgeTypeList;
        case "vivo":
            bridgeTypeList.add(VendorBridgeType.VIVO_SOCKET);
            bridgeTypeList.add(VendorBridgeType.VIVO_KOG_BINDER);
            bridgeTypeList.add(VendorBridgeType.VIVO_BINDER);
            return bridgeTypeList;
        case "samsung":
            bridgeTypeList.add(VendorBridgeType.SAMSUNG_INTERNATIONAL);
            bridgeTypeList.add(VendorBridgeType.SAMSUNG_COMMON);
            return bridgeTypeList;
        // Manufacturers with no case get only the generic socket bridge after the four binder
        // types.
        default:
            bridgeTypeList.add(VendorBridgeType.SOCKET);
            return bridgeTypeList;
        }
    }

    /**
     * Returns a new instance on each call, so each check builds a fresh chain. Types with no case
     * here, such as NONE, log an error and yield null, which the chain builder skips.
     */
    private static VendorBridgeBase getVendorBridge(VendorBridgeType type) {
        switch (type) {
        case HUAWEI:
            return new HuaweiGameKitBridge();
        case KOGHUAWEI:
            return new KogHuaweiBridge();
        case TGPABINDER_COMMON:
            return new BinderV1Bridge();
        case STANDARD_BINDER_V1:
            return new StandardBinderBridge();
        case SOCKET:
            return new SocketBridge();
        case KOGSOCKET:
            return new KogSocketBridge();
        case XIAOMI:
            return new XiaomiVendorBridge();
        case OPPO:
            return new OppoOifaceBridge();
        case OPPO_COSA:
            return new OppoCosaBridge();
        case VIVO_SOCKET:
            return new VivoSocketBridge();
        case VIVO_BINDER:
            return new MessageBridge();
        case VIVO_KOG_BINDER:
            return new VivoKogBridge();
        case TGPABINDER_INTERNATIONAL:
            return new BinderV2Bridge();
        case STANDARD_BINDER_V2:
            return new StandardBinderV2Bridge();
        case SAMSUNG_COMMON:
            return new VendorContext();
        case SAMSUNG_INTERNATIONAL:
            return new SamsungContext();
        }
        LogUtil.error("vendor bridge get instance failed, no bridge type is found, ple check the config!");
        return null;
    }

    /**
     * Returns the text "ERROR" rather than null when no bridge is connected.
     */
    public static String getSSPHardwareData() {
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().getSSPHardwareData();
        } else {
            LogUtil.debug("no vendor bridge is available!");
            return "ERROR";
        }
    }

    public static void setConfigData(int key, String value) {
        switch (key) {
        case CONFIG_KEY_VIVO_PERMISSION_CODE:
            ConfigUtil.setVivoPermissionCode(value);
            return;
        case CONFIG_KEY_VIVO_GAME_FLAGS:
            ConfigUtil.setVivoGameFlags(value);
            return;
        }
    }

    /**
     * Set Proxy for LogUtil and OsUtil
     */
    public static void setProxyUtils(IVendorBridge.LogTool logTool, IVendorBridge.OSTool osTool) {
        LogUtil.setProxy(logTool);
        OSUtil.setProxy(osTool);
    }

}
