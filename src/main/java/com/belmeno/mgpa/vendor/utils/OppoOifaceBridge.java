/*
 * Connects the vendor bridge framework to the oiface system service, which is looked up directly
 * by name rather than through a service connection. checkVendorServer fetches the binder, wraps it
 * and registers the client's notifier, then reports the result synchronously to the bind listener.
 * The listener checks availability, registers the callback parser and announces the connection,
 * and it calls checkSuccessor on both outcomes. The connected flag, set by a successful
 * availability check, gates queries and updates, and queries for keys from the dual-Wi-Fi key
 * onward are refused.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public final class OppoOifaceBridge extends VendorBridgeBase {
    /**
     * Its game info decides availability, and it receives updates. Both this client and the
     * service client built in checkVendorServer are handed to the connect callback.
     */
    public final GameServiceClient oifaceClient = new GameServiceClient();

    public boolean connected = false;
    public final BridgeStateListener bindCallback = new BridgeStateListener() {
        @Override
        public final void onSuccess() {
            // Sets connected as a side effect when game info is present.
            VendorErrCode vendorErrCode = OppoOifaceBridge.this.isAvailable();
            if (VendorErrCode.SUCCESS == vendorErrCode) {
                LogUtil.debug("oppo bind oiface service success, sdk is available.");
                LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
                // Registered straight after the check because, per the log text, certification
                // happens when the callback is registered.
                OppoOifaceBridge.this.oifaceClient.registerCallback(new OifaceCallbackParser(OppoOifaceBridge.this));
                OppoOifaceBridge.this.listener.onConnectSuccess(OppoOifaceBridge.this);
                OppoOifaceBridge.this.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, OppoOifaceBridge.this.oifaceClient.getPhoneInfo());
            } else {
                LogUtil.debug("oppo sdk is not available.");
            }
            // Runs whether or not the SDK turned out to be available.
            OppoOifaceBridge.this.checkSuccessor();
        }

        @Override
        public final void onFailure() {
            LogUtil.debug("oppo bind service failed, sdk is not available.");
            OppoOifaceBridge.this.checkSuccessor();
        }
    };

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final String getSystemData(VendorKey vendorKey, String param) {
        if (!this.connected) {
            return null;
        }
        // Keys are compared by their numeric value, so any key at or above the dual-Wi-Fi key
        // returns null without a service call. For example, if that key is 20, key 19 is queried
        // and keys 20 and 21 are not.
        if (vendorKey.getKey() >= VendorKey.SUPPORT_DUAL_WIFI.getKey()) {
            LogUtil.debug("oppo oiface maybe don't support this func, key: " + vendorKey.getKey());
            return null;
        }
        try {
            JSONObject query = new JSONObject();
            // The request is a one-field JSON object keyed by the vendor key's string.
            query.put(vendorKey.getKeyStr(), param);
            return this.oifaceClient.getSystemData(query.toString());
        } catch (Throwable unused) {
            LogUtil.debug("oppo get system data exception!");
            return null;
        }
    }

    @Override
    public final VendorErrCode isAvailable() {
        if (this.oifaceClient.getGameInfo() == null) {
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
        this.connected = true;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public final void checkVendorServer() {
        GameServiceClient client = this.oifaceClient;
        Context appContext = AppUtil.getAppContext();
        BridgeStateListener callback = this.bindCallback;
        Log.d("GameManager", "try to bind service oiface");
        OifaceServiceClient serviceClient = new OifaceServiceClient();
        OifaceConnectCallback handler = new OifaceConnectCallback(client, serviceClient, callback);
        // With no context, errors are only logged and neither bind callback runs, so
        // checkSuccessor is not reached on this path.
        if (appContext == null) {
            Log.e("OIfaceService", "context is null.");
        } else {
            serviceClient.bindCallback = handler;
            // The labeled block turns each break into the single failure report at its end, while
            // success returns from inside it.
            bind: {
                IOIfaceService service;
                try {
                    // The oiface system service is looked up through the hidden ServiceManager.
                    Method declaredMethod = Class.forName("android.os.ServiceManager")
                            .getDeclaredMethod("checkService", String.class);
                    declaredMethod.setAccessible(true);
                    IBinder binder = (IBinder) declaredMethod.invoke(null, "oiface");
                    if (binder == null) {
                        service = null;
                    } else {
                        // A binder in the same process yields its local interface directly;
                        // otherwise calls are marshalled through the generated proxy.
                        IInterface localInterface = binder.queryLocalInterface("com.oppo.oiface.IOIfaceService");
                        if (localInterface != null && localInterface instanceof IOIfaceService) {
                            service = (IOIfaceService) localInterface;
                        } else {
                            service = new IOIfaceService.Stub.Proxy(binder);
                        }
                    }
                    // Stored before the null check, so the client holds the lookup result either
                    // way.
                    serviceClient.gameService = service;
                    if (service == null) {
                        break bind;
                    }
                } catch (Exception e) {
                    Log.e("OIfaceService", "can't find oiface service");
                    break bind;
                }
                try {
                    // A dead binder here clears the stored service, and, like any other error from
                    // these two calls, is reported as a failure.
                    service.registerNotifier(serviceClient.callbackStub);
                    serviceClient.gameService.release();
                } catch (DeadObjectException e) {
                    Log.d("OIfaceService", "game service current package err: " + e);
                    serviceClient.gameService = null;
                    break bind;
                } catch (Throwable t) {
                    Log.d("OIfaceService", "current package error" + t);
                    break bind;
                }
                // Success returns early, so the failure log below follows only onFailure or a
                // missing context.
                serviceClient.bindCallback.onSuccess();
                return;
            }
            serviceClient.bindCallback.onFailure();
        }
        Log.d("GameManager", "bind oiface service failed!");
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        if (this.connected) {
            updateGameInfo(buildGameJson(key, value, VendorBridgeType.OPPO));
        }
    }

    @Override
    public final void updateGameInfoToSSP(int key, String value) {
        // SSP updates reuse the ordinary update path.
        updateGameInfo(key, value);
    }

    @Override
    public final void updateGameInfo(String gameInfo) {
        // A length above 2 skips null, an empty string and the two-character empty object "{}".
        if (this.connected && gameInfo != null && gameInfo.length() > 2) {
            LogUtil.debug("oppo update game json: %s", gameInfo);
            this.oifaceClient.updateGameInfo(gameInfo);
        }
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        updateGameInfo(gameInfo);
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if (this.connected) {
            updateGameInfo(buildGameJsonMap(gameInfo, VendorBridgeType.OPPO));
        }
    }

    @Override
    public final boolean isSSPAvailable() {
        // Always reports SSP support, even though getSSPHardwareData returns "ERROR" and the SSP
        // updates reuse the ordinary path.
        return true;
    }
}
