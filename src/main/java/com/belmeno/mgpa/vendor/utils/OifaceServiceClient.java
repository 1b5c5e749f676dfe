/*
 * Adapts the oiface system service to the vendor service interface. Each query method reads the
 * current service reference and returns null, or does nothing, when it is absent. On
 * DeadObjectException it clears that reference, so later calls short-circuit until a new service
 * is assigned; other errors are only logged. Events pushed by the service arrive on the notifier
 * stub and are forwarded to whichever SDK callback was registered last.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.DeadObjectException;
import android.util.Log;

public final class OifaceServiceClient extends VendorService {
    public final OIfaceNotifier.NotifierStub callbackStub;
    /**
     * Assigned by the bridge before the service lookup; it receives the bind outcome.
     */
    public BridgeStateListener bindCallback = null;
    public IOIfaceService gameService = null;
    public SdkCallback infoListener = null;

    public OifaceServiceClient() {
        // Events that arrive before registerCallback is called are dropped, since the listener is
        // still null.
        this.callbackStub = new OIfaceNotifier.NotifierStub() {
            @Override
            public final void onEvent(String event) {
                SdkCallback sdkCallback = OifaceServiceClient.this.infoListener;
                if (sdkCallback != null) {
                    sdkCallback.onEvent(event);
                }
            }
        };
    }

    @Override
    public final String getVersion() {
        IOIfaceService service = this.gameService;
        if (service == null) {
            Log.d("OIfaceService", "game service is not available");
            return null;
        }
        try {
            // Appends a fixed suffix to the service's support info, so "abc" becomes "abc:4.1".
            return service.getSupportInfo() + ":4.1";
        } catch (DeadObjectException e) {
            Log.d("OIfaceService", "game service current package err: " + e);
            this.gameService = null;
            return null;
        } catch (Throwable t) {
            Log.d("OIfaceService", "current package error" + t);
            return null;
        }
    }

    @Override
    public final String getCurrentPackage() {
        return null;
    }

    @Override
    public final void registerCallback(SdkCallback sdkCallback) {
        // Replaces any earlier listener; passing null stops event forwarding.
        this.infoListener = sdkCallback;
    }

    @Override
    public final String queryValue(String query) {
        IOIfaceService service = this.gameService;
        if (service == null) {
            Log.d("OIfaceService", "game service is not available");
            return null;
        }
        try {
            // The query string is passed through unchanged, and the service's reply is returned as
            // is.
            return service.querySystemData(query);
        } catch (DeadObjectException e) {
            Log.d("OIfaceService", "game service current package err: " + e);
            this.gameService = null;
            return null;
        } catch (Throwable t) {
            Log.d("OIfaceService", "current package error" + t);
            return null;
        }
    }

    @Override
    public final void updateGameInfo(String gameInfo) {
        IOIfaceService service = this.gameService;
        if (service == null) {
            Log.d("OIfaceService", "game service is not available");
            return;
        }
        try {
            service.updateGameInfo(gameInfo);
        } catch (DeadObjectException e) {
            Log.d("OIfaceService", "game service current package err: " + e);
            this.gameService = null;
        } catch (Throwable t) {
            Log.d("OIfaceService", "current package error" + t);
        }
    }
}
