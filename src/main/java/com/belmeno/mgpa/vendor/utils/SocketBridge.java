package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 【本地Socket】 bridge: SocketConnector connects to the vendor's local socket on its own thread and
 * feeds what it reads to onMessage; game data is written to the socket as JSON text.
 */
public class SocketBridge extends VendorBridgeBase {
    public volatile LocalSocket socket;
    public volatile InputStream inputStream;
    public volatile OutputStream outputStream;
    public volatile boolean connected = false;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SOCKET;
    }

    /**
     * The vendor's socket name; the address is this name in the abstract namespace.
     */
    public String getSdkName() {
        return "mgpasdkmon";
    }

    public String getAddress() {
        return getSdkName();
    }

    @Override
    public VendorErrCode isAvailable() {
        return connected ? VendorErrCode.SUCCESS : VendorErrCode.SOCKET_NOT_CONNECTED;
    }

    /**
     * Connects asynchronously; SocketConnector reports success or failure and walks on.
     */
    @Override
    public void checkVendorServer() {
        LogUtil.debug("socket bridge %s, try to connect: %s", getBridgeType().getName(), getAddress());
        new Thread(new SocketConnector(this), "VendorSocket-" + getSdkName()).start();
    }

    public void onMessage(String content) {
        onSocketMessage(content);
    }

    /**
     * A capability report goes on whole as STRATEGY_SUPPORT; other fields go under their VendorKey,
     * or under their own name when they have none.
     */
    public void onSocketMessage(String content) {
        try {
            LogUtil.debug("socket type: %s, receive content: %s", getBridgeType().getName(), content);
            JSONObject json = new JSONObject(content);
            if (json.has("IsSupport") || json.has("SupportFunc") || json.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                VendorKey key = VendorKey.getVendorKey(name);
                if (key != VendorKey.UNKNOWN) {
                    listener.onUpdatePhoneInfo(key, json.getString(name));
                } else {
                    listener.onUpdatePhoneInfo(name, json.getString(name));
                }
            }
        } catch (Exception e) {
            LogUtil.debug("socket content parse json exception.");
        }
    }

    @Override
    public void updateGameInfo(String gameInfo) {
        OutputStream out = outputStream;
        if (!connected || out == null || gameInfo == null || gameInfo.length() <= 2) {
            return;
        }
        LogUtil.debug("socket update game json: %s", gameInfo);
        try {
            out.write(gameInfo.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            LogUtil.error("socket write game data failed: " + e.getMessage());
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
}
