package com.belmeno.mgpa.vendor.utils;

import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 【vivo GameWatch】 bridge: commands go to the system GameWatchManager through
 * GameWatchHelper.executeTurbo, and the service's pushes come back through the GameWatchBinder
 * handed over when messaging starts.
 */
public class MessageBridge extends VendorBridgeBase {
    /** Registers the game: value = game flags, extra = permission code (binder appended). */
    public static final int CMD_REGISTER = 1;
    /** Game data: value = game flags, extra = game JSON. */
    public static final int CMD_UPDATE_GAME_INFO = 2;
    /** Query: value = VendorKey code, extra = parameter; the answer is a String. */
    public static final int CMD_GET_SYSTEM_DATA = 3;

    public boolean connected = false;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_BINDER;
    }

    /**
     * Available when the system GameWatchManager and its execute method were found.
     */
    @Override
    public VendorErrCode isAvailable() {
        GameWatchHelper.GameWatchInvoker invoker = GameWatchHelper.GameWatchInvoker.getInstance();
        if (invoker.manager != null && invoker.executeMethod != null) {
            connected = true;
            return VendorErrCode.SUCCESS;
        }
        return VendorErrCode.VIVO_MOBILE_NOT_SUPPORT_SDK;
    }

    @Override
    public void checkVendorServer() {
        VendorErrCode errCode = isAvailable();
        if (errCode == VendorErrCode.SUCCESS) {
            LogUtil.debug("vivo binder is available.");
            listener.onConnectSuccess(this);
            startMessaging();
            listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSystemData(VendorKey.STRATEGY_SUPPORT, ""));
        } else {
            LogUtil.debug("vivo binder is not available. err: " + errCode.getStringCode());
        }
        checkSuccessor();
    }

    /**
     * Routes the service's pushes to onMessage and registers the game with the service.
     */
    public void startMessaging() {
        GameWatchHelper helper = GameWatchHelper.HelperHolder.INSTANCE;
        helper.contentCallback = new ContentCallback() {
            @Override
            public void onContent(String content) {
                onMessage(content);
            }
        };
        Object[] result = GameWatchHelper.GameWatchInvoker.getInstance().execute("turbo", CMD_REGISTER, 0,
                getGameFlags(), ConfigUtil.getVivoPermissionCode(), helper.new GameWatchBinder());
        LogUtil.debug("vivo binder register result: %s", result == null || result.length == 0 ? null : result[0]);
    }

    /**
     * A capability report (IsSupport / SupportFunc / STRATEGY_SUPPORT key) goes on whole; other
     * fields go under their VendorKey, or under their own name when they have none.
     */
    public void onMessage(String content) {
        try {
            LogUtil.debug("vivo binder receive content: %s", content);
            JSONObject json = new JSONObject(content);
            if (json.has("IsSupport") || json.has("SupportFunc") || json.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                VendorKey key = VivoKeyParser.parse(name);
                if (key == VendorKey.FREQUENCY_LEVEL) {
                    key = VendorKey.TEMPERATURE_LEVEL;
                }
                if (key != VendorKey.UNKNOWN) {
                    listener.onUpdatePhoneInfo(key, json.getString(name));
                } else {
                    listener.onUpdatePhoneInfo(name, json.getString(name));
                }
            }
        } catch (Exception e) {
            LogUtil.debug("vivo binder content parse json exception.");
        }
    }

    @Override
    public String getSystemData(VendorKey key, String param) {
        if (!connected) {
            return null;
        }
        Object result = GameWatchHelper.executeTurbo(CMD_GET_SYSTEM_DATA, key.getKey(), param);
        return (result instanceof String) ? (String) result : null;
    }

    @Override
    public void updateGameInfo(String gameInfo) {
        if (connected && gameInfo != null && gameInfo.length() > 2) {
            LogUtil.debug("vivo binder update game json: %s", gameInfo);
            GameWatchHelper.executeTurbo(CMD_UPDATE_GAME_INFO, getGameFlags(), gameInfo);
        }
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (connected) {
            updateGameInfo(buildGameJson(key, value, getBridgeType()));
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if (connected) {
            updateGameInfo(buildGameJsonMap(gameInfo, getBridgeType()));
        }
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        updateGameInfo(gameInfo);
    }

    /**
     * The game flags of the config as a number; 0 when unset or not a number.
     */
    private static int getGameFlags() {
        String flags = ConfigUtil.getVivoGameFlags();
        if (TextUtils.isEmpty(flags)) {
            return 0;
        }
        try {
            return Integer.parseInt(flags.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
