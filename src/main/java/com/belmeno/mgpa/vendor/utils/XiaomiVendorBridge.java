/*
 * Bridges to the booster SDK through GameBoosterManager's static calls. checkVendorServer probes
 * support via isAvailable, which also sets the supported flag that gates every game info update.
 * On success it registers the thermal and system callbacks and reports strategy support; on both
 * branches it then passes the check down the chain. Game info maps and single pairs become JSON
 * through the base helpers with XIAOMI key names and are sent as one string.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.GameBoosterManager;

import java.util.HashMap;

import org.json.JSONObject;

public final class XiaomiVendorBridge extends VendorBridgeBase {

    /**
     * Becomes true only in a successful isAvailable call and is never reset here; until then all
     * updates are dropped.
     */
    public boolean supported = false;

    @Override
    public final void updateGameInfo(int key, String value) {
        if (supported) {
            updateGameInfo(VendorBridgeBase.buildGameJson(key, value, VendorBridgeType.XIAOMI));
        }
    }

    @Override
    public final void updateGameInfoToSSP(int key, String value) {
        // The SSP variants send through the same path as the normal updates.
        this.updateGameInfo(key, value);
    }

    @Override
    public final void updateGameInfo(String gameInfo) {
        // Strings of two characters or fewer, such as "{}" or the lone "}" built from an empty
        // map, carry no entries and are not sent.
        if (!supported || gameInfo == null || gameInfo.length() <= 2) {
            return;
        }
        LogUtil.debug("xiaomi update game json: %s", gameInfo);
        GameBoosterManager.updateGameInfo(gameInfo);
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        this.updateGameInfo(gameInfo);
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if (!supported) {
            return;
        }
        updateGameInfo(VendorBridgeBase.buildGameJsonMap(gameInfo, VendorBridgeType.XIAOMI));
    }

    @Override
    public final void checkVendorServer() {
        if (this.isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("xiaomi sdk is available.");
            // The listener learns of the connection before the callbacks are registered.
            listener.onConnectSuccess(this);

            final Context context = AppUtil.getAppContext();
            XiaomiThermalListener xiaomiThermalListener = new XiaomiThermalListener(this);
            XiaomiSystemCallback xiaomiSystemCallback = new XiaomiSystemCallback(this);

            // A registration failure is only logged; the bridge still reports strategy support and
            // continues the chain.
            try {
                GameBoosterManager.registerThermalControlListener(context, xiaomiThermalListener);
                GameBoosterManager.registerSystemCallback(context, xiaomiSystemCallback);
            } catch (Exception e) {
                LogUtil.debug("xiaomi register game callback failed.");
            }

            // Id 1003 is the same query getSystemData uses for STRATEGY_SUPPORT, and its answer is
            // forwarded unchanged.
            String strategySupport = GameBoosterManager.getPlatformShareGameData(1003, null);

            listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, strategySupport);
        } else {
            LogUtil.debug("xiaomi sdk is not available.");
        }

        // Runs on both branches so the chain moves on to the next bridge or finishes.
        this.checkSuccessor();
    }

    @Override
    public final VendorErrCode isAvailable() {
        boolean isAvailable = GameBoosterManager.checkIfSupportGameBooster();
        if (isAvailable) {
            supported = true;
            return VendorErrCode.SUCCESS;
        } else {
            return VendorErrCode.XIAOMI_MOBILE_NOT_SUPPORT_SDK;
        }
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }

    @Override
    public final boolean isSSPAvailable() {
        return true;
    }

    @Override
    public final String getSSPHardwareData() {return "ERROR";}

    @Override
    public final String getSystemData(VendorKey key, String defaultValue) {

        switch (key) {
            case STRATEGY_SUPPORT:
                return GameBoosterManager.getPlatformShareGameData(1003, null);
            case UNIQUE_ID:
                // The unique id comes from a JSON answer. An empty uuid yields the permission
                // error code and a parse failure the exception code. A null answer or one without
                // uuid yields the no-support code.
                String rawData = GameBoosterManager.getPlatformShareGameData(1002, null);
                if (rawData != null) {
                    try {
                        JSONObject gameJson = new JSONObject(rawData);
                        if (gameJson.has("uuid")) {
                            String uuid = gameJson.getString("uuid");
                            return TextUtils.isEmpty(uuid) ? VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR.getStringCode() : uuid;
                        }
                    } catch (Exception e) {
                        LogUtil.debug("xiaomi device get unique id exception!");
                        return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION.getStringCode();
                    }
                }
                return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT.getStringCode();
            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                // Passes defaultValue through, unlike the two cases above, which pass null.
                return GameBoosterManager.getPlatformShareGameData(1006, defaultValue);
            default:
                // Any other key uses its own numeric key as the data id.
                return GameBoosterManager.getPlatformShareGameData(key.getKey(), defaultValue);
        }
    }
}
