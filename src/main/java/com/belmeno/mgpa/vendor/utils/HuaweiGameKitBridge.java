/*
 * Connects the game to Huawei GameKit. isAvailable registers the game package with GameKit, and
 * whether that worked is kept in gameRegistered, which gates every update method. Game data
 * arrives as integer GameKey codes, is mapped through HuaweiInfoKey to GameKit JSON names, grouped
 * by DataCategory and sent as JSON objects that carry a MessageType number. Scene updates also
 * drive the playing flag, so a Status message goes out only when a match starts or ends. Device
 * data pushed back by GameKit is parsed in the registration callback and forwarded to the
 * listener.
 */
package com.belmeno.mgpa.vendor.utils;

import com.huawei.game.gamekit.GameManager;
import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.GameSceneID;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 华为 GameKit 桥接
 */
public class HuaweiGameKitBridge extends VendorBridgeBase {

    /**
     * Set only by isAvailable; while false, all three updateGameInfo overloads return without
     * sending anything.
     */
    public boolean gameRegistered = false;
    /**
     * Tracks whether a Status of 1 was last sent, so repeated PLAYING scenes do not resend it and
     * leaving play sends 0 once.
     */
    public boolean playing = false;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.HUAWEI;
    }

    @Override
    public final void checkVendorServer() {
        // isAvailable registers with GameKit as a side effect, so this check is also what enables
        // later updates.
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("huawei gamekit sdk is available.");
            listener.onConnectSuccess(this);
        } else {
            LogUtil.debug("huawei gamekit sdk is not available.");
        }
        // Runs whether or not GameKit is available, so the next bridge in the chain is always
        // tried.
        checkSuccessor();
    }

    @Override
    public final boolean isSSPAvailable() {
        // 不具备SSP能力
        return false;
    }

    @Override
    public final String getSSPHardwareData() {
        // Returned because this bridge has no SSP capability.
        return "ERROR";
    }

    @Override
    public final VendorErrCode isAvailable() {
        // A fresh callback is created and registered on each isAvailable call.
        GameManager.GameCallBack gameCallback = new GameManager.GameCallBack() {
            @Override
            public final void onPhoneInfoUpdated(String jsonRet) {
                try {
                    LogUtil.debug("huawei gamekit callback: %s", jsonRet);
                    JSONObject result = new JSONObject(jsonRet);
                    // The checks run in order: a message with IsSupport is forwarded whole as
                    // strategy support; one with TempCurLevel forwards only that value; anything
                    // else is split into its keys.
                    if (result.has("IsSupport")) {
                        listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, jsonRet);
                    } else if (result.has("TempCurLevel")) {
                        listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, result.getString("TempCurLevel"));
                    } else {
                        // Keys with a known VendorKey go through the typed overload; unknown keys
                        // are forwarded under their raw GameKit name.
                        Iterator<String> keys = result.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            VendorKey vendorKey = VendorKey.getVendorKey(key);
                            if (vendorKey != VendorKey.UNKNOWN) {
                                listener.onUpdatePhoneInfo(vendorKey, result.getString(key));
                            } else {
                                listener.onUpdatePhoneInfo(key, result.getString(key));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including a non-string value in getString, drops the
                    // whole message after this log line.
                    LogUtil.error("huawei gamekit callback data parse exception!");
                }
            }
        };

        // The registration result sets gameRegistered in both branches, so a later failed call
        // also turns updates off again.
        boolean result = GameManager.getGameManager().registerGame(AppUtil.getGamePackageName(), gameCallback, AppUtil.getAppContext());
        if (!result) {
            gameRegistered = false;
            return VendorErrCode.HUAWEI_GAMEKIT_NOT_SUPPORT;
        } else {
            gameRegistered = true;
            return VendorErrCode.SUCCESS;
        }
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> mgpaInfo) {
        // Entries are sorted into one map per category; codes with no HuaweiInfoKey mapping are
        // dropped.
        if (!gameRegistered) {
            return;
        }

        DataCategory category;
        HashMap<DataCategory, HashMap<Integer, String>> processedInfo = new HashMap<>();
        for (Map.Entry<Integer, String> entry : mgpaInfo.entrySet()) {
            int mgpaKey = entry.getKey();
            category = DataCategory.NO_DEFINITION;
            // A linear scan over the enum in which the first entry with a matching game key wins;
            // STATUS has no game key and is never matched here.
            for (HuaweiInfoKey infoKey : HuaweiInfoKey.values()) {
                if (infoKey.gameKey != null && infoKey.gameKey.getKey() == mgpaKey) {
                    category = infoKey.category;
                    break;
                }
            }
            if (category == DataCategory.NO_DEFINITION) {
                continue;
            }
            if (!processedInfo.containsKey(category)) {
                processedInfo.put(category, new HashMap<>());
            }
            processedInfo.get(category).put(entry.getKey(), entry.getValue());
        }

        // Sends one JSON message per category present. For example, HD_MODEL "1" plus MODEL_LEVEL
        // "2" yields a single GAME_SETTING_DATA message.
        for (Map.Entry<DataCategory, HashMap<Integer, String>> categoryEntry : processedInfo.entrySet()) {
            category = categoryEntry.getKey();
            Map<Integer, String> infoEntry = categoryEntry.getValue();
            StringBuilder inner = new StringBuilder("{");
            for (Map.Entry<Integer, String> info : infoEntry.entrySet()) {
                int mgpaKey = info.getKey();
                String mgpaValue = info.getValue();
                String huaweiKey = HuaweiInfoKey.findJsonName(mgpaKey);
                if (huaweiKey == null) {
                    continue;
                }
                // Values are written between quotes as plain strings, with a trailing comma after
                // each pair.
                inner.append("\"").append(huaweiKey).append("\":\"").append(mgpaValue).append("\",");
            }
            // MessageType is appended last and closes the object, so every earlier pair's trailing
            // comma stays valid. The example above becomes
            // {"HDMode":"1","PictureQualityCurLevel":"2","MessageType":1}, with pair order
            // following the HashMap.
            inner.append(String.format(Locale.ENGLISH, "\"%s\":%d}", "MessageType", category.value));
            String gameInfo = inner.toString();
            updateGameInfo(gameInfo);
        }
    }

    @Override
    public final void updateGameInfo(int key, String gameInfo) {
        if (!gameRegistered) {
            return;
        }

        String gameInfoJson = null;
        // A mapped key produces a name/value pair plus its category's MessageType. For example,
        // FPS "60" becomes {"CurrentFps":"60","MessageType":3}.
        String subGameJson = HuaweiInfoKey.findJsonName(key);
        if (subGameJson != null) {
            DataCategory category = DataCategory.NO_DEFINITION;
            for (HuaweiInfoKey infoKey : HuaweiInfoKey.values()) {
                if (infoKey.jsonName.equals(subGameJson)) {
                    category = infoKey.category;
                    break;
                }
            }
            // If no category is found, gameInfoJson stays null, and the String overload skips
            // null.
            if (category != DataCategory.NO_DEFINITION) {
                gameInfoJson = String.format(Locale.ENGLISH, "{\"%s\":\"%s\",\"%s\":%d}",
                        subGameJson, gameInfo, "MessageType", category.value);
            }
        } else {
            // An unmapped code is sent with its number as the JSON name and no MessageType.
            gameInfoJson = String.format(Locale.ENGLISH, "{\"%s\":\"%s\"}", key, gameInfo);
        }

        updateGameInfo(gameInfoJson);

        // The scene update itself was already sent above; this block only adds the separate Status
        // message.
        if (key == GameKey.SCENE.getKey()) {
            // 游戏开始或场景切换时，需要更新对局状态("Status")的值，1表示对局开始,0 表示对局结束
            StringBuilder statusJson = new StringBuilder();
            statusJson.append("{");
            GameSceneID sceneId = GameSceneID.getSceneById(gameInfo);
            // Scenes other than the four listed leave playing and the Status value unchanged.
            switch (sceneId) {
                case PLAYING:
                    if (!playing) {
                        statusJson.append("\"").append(HuaweiInfoKey.STATUS.jsonName).append("\":");
                        statusJson.append("1,");
                        playing = true;
                    }
                    break;
                case SCENE_LOAD:
                case MAIN_UI:
                case DEFAULT:
                    if (playing) {
                        statusJson.append("\"").append(HuaweiInfoKey.STATUS.jsonName).append("\":");
                        statusJson.append("0,");
                        playing = false;
                    }
                    break;
            }

            gameInfoJson = null;
            // A bare "{" has length 1, so a length above 2 means a Status pair was appended.
            // Starting play, for example, gives {"Status":1,"MessageType":2}.
            if (statusJson.length() > 2) {
                statusJson.append("\"MessageType\":");
                statusJson.append(HuaweiInfoKey.STATUS.category.value);
                statusJson.append("}");
                gameInfoJson = statusJson.toString();
            }
            // Passing null when no status changed is harmless because the String overload ignores
            // null.
            updateGameInfo(gameInfoJson);
        }
    }

    @Override
    public final void updateGameInfo(String gameInfo) {
        if (!gameRegistered) {
            return;
        }

        // Null and very short strings such as "{}" are not sent to GameKit.
        if (gameInfo != null && gameInfo.length() > 2) {
            LogUtil.debug("huawei update game json:  %s", gameInfo);
            GameManager.getGameManager().updateGameAppInfo(gameInfo);
        }
    }

    public enum HuaweiInfoKey {

        /**
         * 分类：游戏基础数据
         */
        APPVERSION("AppVersion", GameKey.MAIN_VERCODE, DataCategory.GAME_GLOBAL_DATA),


        /**
         * 分类：游戏基础数据
         */
        RESOURCEVERSION("ResourceVersion", GameKey.SUB_VERCODE, DataCategory.GAME_GLOBAL_DATA),


        /**
         * 分类：游戏设置数据
         */
        HDMODE("HDMode", GameKey.HD_MODEL, DataCategory.GAME_SETTING_DATA),


        /**
         * 分类：游戏设置数据
         */
        PICTUREQUALITYCURLEVEL("PictureQualityCurLevel", GameKey.MODEL_LEVEL, DataCategory.GAME_SETTING_DATA),


        /**
         * 分类：游戏设置数据
         */
        ANTIALIASING("AntiAliasing", GameKey.ANTIALIASING, DataCategory.GAME_SETTING_DATA),


        /**
         * 分类：游戏设置数据
         */
        SHADOW("Shadow", GameKey.SHADOW, DataCategory.GAME_SETTING_DATA),


        /**
         * 分类：游戏对局状态
         */
        STATUS("Status", null, DataCategory.GAME_PLAYING_STSTUS),


        /**
         * 分类：每个场景的游戏数据
         */
        SCENEID("SceneID", GameKey.SCENE, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        CURRENTFPS("CurrentFps", GameKey.FPS, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        MAXFPS("MaxFps", GameKey.FPS_TARGET, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        PEOPLENUM("PeopleNum", GameKey.USERS_COUNT, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        KEYTHREAD("KeyThread", GameKey.THREAD_TID, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        RECOMMENDCPULEVEL("RecommendCpuLevel", GameKey.SPA_CPU_LEVEL, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        RECOMMENDGPULEVEL("RecommendGpuLevel", GameKey.SPA_GPU_LEVEL, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        RECOMMENDFPS("RecommendFps", GameKey.SPA_TARGET_FPS, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        IMPORTANTLEVEL("ImportantLevel", GameKey.SCENE_IMPORTANCE, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：每个场景的游戏数据
         */
        SPECIALEFFECT("SpecialEffect", GameKey.BROADCAST_TYPE, DataCategory.GAME_SCENE_DATA),


        /**
         * 分类：网络质量数据
         */
        NETLATENCY("NetLatency", GameKey.NET_LATENCY, DataCategory.GAME_NET_DATA),


        /**
         * 分类：网络质量数据
         */
        NETSERVERIP("NetServerIP", GameKey.SERVER_IP, DataCategory.GAME_NET_DATA);

        /**
         * The field name GameKit expects in the JSON messages.
         */
        public final String jsonName;
        /**
         * The game-side key this entry maps from; null for STATUS, which is produced internally
         * rather than supplied by the game.
         */
        public final GameKey gameKey;
        public final DataCategory category;

        HuaweiInfoKey(String jsonName, GameKey gameKey, DataCategory category) {
            this.jsonName = jsonName;
            this.gameKey = gameKey;
            this.category = category;
        }

        /**
         * Returns the JSON name of the first entry whose game key has this code, or null if none
         * matches; STATUS never matches because it has no game key.
         */
        public static String findJsonName(int key) {
            for (HuaweiInfoKey info : values()) {
                if (info.gameKey != null && info.gameKey.getKey() == key) {
                    return info.jsonName;
                }
            }

            return null;
        }
    }

    /**
     * The numeric value of each category is what goes out as MessageType.
     */
    public enum DataCategory {
        NO_DEFINITION(-1), // 无定义
        GAME_GLOBAL_DATA(0), // 游戏基础数据
        GAME_SETTING_DATA(1), // 游戏设置数据
        GAME_PLAYING_STSTUS(2), // 游戏对局状态
        GAME_SCENE_DATA(3), // 每个场景的游戏数据
        GAME_TOUCH_DATA(4), // 一些触屏数据
        GAME_NET_DATA(5), // 网络质量数据

        STRATEGY_SUPPORT(10001), // 策略支持情况
        PHONE_RESOURCE__INFO(20002); // 终端资源信息

        public final int value;

        DataCategory(int value) {
            this.value = value;
        }
    }
}
