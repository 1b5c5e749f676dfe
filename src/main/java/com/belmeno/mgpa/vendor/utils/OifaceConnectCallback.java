/*
 * Handles the result of binding the Oiface service. On success it records OIFACESERVICE as the
 * active state of the shared GameServiceClient and installs the service there. On failure it
 * resets the state to NONE, and in both cases the result is then passed to the wrapped listener.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

public final class OifaceConnectCallback implements BridgeStateListener {
    public final GameServiceClient gameService;
    public final OifaceServiceClient oifaceService;
    public final BridgeStateListener callback;

    public OifaceConnectCallback(GameServiceClient gameService, OifaceServiceClient oifaceService, BridgeStateListener callback) {
        this.gameService = gameService;
        this.oifaceService = oifaceService;
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        Log.d("GameManager","bind oiface service ok!");
        gameService.serviceState = ServiceType.OIFACESERVICE;
        // This must be set before the callback fires, since the client's methods require a
        // non-null service.
        gameService.service = oifaceService;
        callback.onSuccess();
    }
    
    @Override
    public final void onFailure() {
        gameService.serviceState = ServiceType.NONE;
        callback.onFailure();
    }    
}
