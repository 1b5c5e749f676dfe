/*
 * Adapts the Samsung game library to the vendor-bridge contract. isAvailable initializes the
 * library with two listeners bound to this bridge, one for thermal events and one for SPA config,
 * and stores the outcome in supported. checkVendorServer reports a connection to the listener,
 * then hands on to the successor. Every update path, the SSP variants included, ends in
 * updateGameInfo(String), which forwards JSON only while supported is true.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelib.GameServiceHelper;

import java.util.HashMap;

/**
 * Samsung game library (gamelib) bridge: thermal state and SPA performance config come back through
 * SamsungGameListener and SpaCallbackListener.
 */
public final class VendorContext extends VendorBridgeBase {
    public boolean supported = false;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_COMMON;
    }

    /**
     * Connects synchronously; the chain walks on either way.
     */
    @Override
    public void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("samsung game sdk is available.");
            listener.onConnectSuccess(this);
        } else {
            LogUtil.debug("samsung game sdk is not available.");
        }
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        try {
            // Each check calls initialize again with new listener objects, and supported follows
            // only the latest result.
            supported = GameServiceHelper.initialize(AppUtil.getAppContext(), new SamsungGameListener(this), new SpaCallbackListener(this));
        } catch (Throwable throwable) {
            // Catching Throwable covers errors as well as exceptions, such as a library class
            // failing to load, so the bridge reports unsupported rather than crashing.
            supported = false;
        }
        return supported ? VendorErrCode.SUCCESS : VendorErrCode.SAMSUNG_MOBILE_NOT_SUPPORT_SDK;
    }

    @Override
    public String getSystemData(VendorKey key, String defaultValue) {
        // No query is offered through this library, so every key returns null and the default is
        // ignored.
        return null;
    }

    @Override
    public void updateGameInfo(String gameInfo) {
        // Payloads of two characters or fewer are skipped: "[]" or "{}" never reach the library.
        if (supported && gameInfo != null && gameInfo.length() > 2) {
            LogUtil.debug("samsung update game json: %s", gameInfo);
            GameServiceHelper.setGameInfo(gameInfo);
        }
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (supported) {
            updateGameInfo(buildGameJson(key, value, getBridgeType()));
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if (supported) {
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
