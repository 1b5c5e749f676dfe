/*
 * Connects the vendor bridge framework to a game service reached by binding a service connection.
 * checkVendorServer starts the bind. The bind listener then checks availability, registers the
 * JSON callback parser, announces the connection and pushes the support info, and it calls
 * checkSuccessor on both outcomes. The connected flag is set only by a successful availability
 * check and gates every query and update, so calls made before that point are silently ignored.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.util.Log;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;

import org.json.JSONObject;

public final class OppoCosaBridge extends VendorBridgeBase {
    public final GameServiceClient cosaClient = new GameServiceClient();

    /**
     * Becomes true only inside isAvailable and is not reset in this class.
     */
    public boolean connected = false;

    public final BridgeStateListener bindCallback = new BridgeStateListener() {
        @Override
        public final void onSuccess() {
            // This check also sets connected as a side effect, and the later query and update
            // methods depend on that flag.
            VendorErrCode vendorErrCode = OppoCosaBridge.this.isAvailable();
            if (VendorErrCode.SUCCESS == vendorErrCode) {
                LogUtil.debug("bind cosa service success, service is available.");
                LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
                // Registration comes right after the check because, per the log text, the service
                // certifies the app when the callback is registered.
                OppoCosaBridge.this.cosaClient.registerCallback(new OppoCallbackParser(OppoCosaBridge.this));
                OppoCosaBridge.this.listener.onConnectSuccess(OppoCosaBridge.this);
                OppoCosaBridge.this.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, OppoCosaBridge.this.cosaClient.getPhoneInfo());
            } else {
                LogUtil.debug("cosa service is not available.");
            }
            // Called on success and failure alike, so checkSuccessor runs regardless of
            // availability.
            OppoCosaBridge.this.checkSuccessor();
        }

        @Override
        public final void onFailure() {
            LogUtil.debug("bind cosa service failed, service is not available.");
            OppoCosaBridge.this.checkSuccessor();
        }
    };

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO_COSA;
    }

    @Override
    public final String getSSPHardwareData() {
        // No hardware data comes from this service; callers get the constant "ERROR" rather than
        // null.
        return "ERROR";
    }

    @Override
    public final String getSystemData(VendorKey vendorKey, String param) {
        if (!this.connected) {
            return null;
        }
        try {
            JSONObject query = new JSONObject();
            // The request is a one-field JSON object, e.g. {"<key string>": param}.
            query.put(vendorKey.getKeyStr(), param);
            LogUtil.debug("oppo get system data: " + query.toString());
            // Returns the service's reply string; any exception, including one from building the
            // JSON, yields null.
            return this.cosaClient.getSystemData(query.toString());
        } catch (Throwable unused) {
            LogUtil.error("oppo get system data exception!");
            return null;
        }
    }

    @Override
    public final VendorErrCode isAvailable() {
        // Null game info means the SDK is not supported, and connected is left unchanged in that
        // case.
        if (this.cosaClient.getGameInfo() == null) {
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
        this.connected = true;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public final void checkVendorServer() {
        GameServiceClient client = this.cosaClient;
        Context appContext = AppUtil.getAppContext();
        BridgeStateListener callback = this.bindCallback;
        Log.d("GameManager", "try to bind service cosa");
        CosaService serviceClient = new CosaService();
        // A false return means the bind request itself was refused, so failure is reported at
        // once. A true return leaves the outcome to the connect callback.
        if (!serviceClient.bind(appContext, new CosaConnectCallback(client, serviceClient, callback))) {
            Log.d("GameManager", "bind cosa service failed!");
            // Marks the client as having no service type before reporting failure.
            client.serviceState = ServiceType.NONE;
            callback.onFailure();
        }
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        if (this.connected) {
            // Builds JSON for the single key and value, then sends it through the string overload,
            // which repeats the connected check and the size filter.
            updateGameInfo(buildGameJson(key, value, VendorBridgeType.OPPO_COSA));
        }
    }

    @Override
    public final void updateGameInfoToSSP(int key, String value) {
        // SSP updates are sent through the same path as ordinary updates.
        updateGameInfo(key, value);
    }

    @Override
    public final void updateGameInfo(String gameInfo) {
        // A length above 2 skips null, an empty string and the empty object "{}", which is exactly
        // 2 characters.
        if (this.connected && gameInfo != null && gameInfo.length() > 2) {
            LogUtil.debug("oppo update game json: %s", gameInfo);
            this.cosaClient.updateGameInfo(gameInfo);
        }
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        updateGameInfo(gameInfo);
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if (this.connected) {
            updateGameInfo(buildGameJsonMap(gameInfo, VendorBridgeType.OPPO_COSA));
        }
    }
}
