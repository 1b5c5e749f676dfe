/*
 * Handles the result of binding the Cosa service. On success it makes the Cosa service the active
 * backend of the shared GameServiceClient. On failure it marks the client unavailable, and in both
 * cases it then passes the result on to the wrapped listener.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

public final class CosaConnectCallback implements BridgeStateListener {
    public final GameServiceClient gameService;
    public final CosaService cosaService;
    public final BridgeStateListener callback;

    public CosaConnectCallback(GameServiceClient gameService, CosaService cosaService, BridgeStateListener callback) {
        this.gameService = gameService;
        this.cosaService = cosaService;
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        Log.d("GameManager", "bind cosa service ok!");
        gameService.serviceState = ServiceType.COSASERVICE;
        gameService.service = this.cosaService;
        // The client fields are set before forwarding, so the wrapped listener can already use the
        // client.
        callback.onSuccess();
    }

    @Override
    public final void onFailure() {
        gameService.serviceState = ServiceType.NONE;
        callback.onFailure();
    }
}
