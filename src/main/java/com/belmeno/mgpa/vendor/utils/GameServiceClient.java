/*
 * Holds whichever vendor service was bound and forwards game and device calls to it. The connect
 * callbacks write both fields. Each method checks that a service is present and the state is not
 * NONE; otherwise it only logs, and the getters return null.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

public final class GameServiceClient {
    public ServiceType serviceState = ServiceType.NONE;
    public VendorService service = null;

    public final void updateGameInfo(String gameInfo) {
        // Both checks are needed because the failure callbacks reset only serviceState and leave
        // the last service object in place.
        if (service == null || serviceState == ServiceType.NONE) {
            Log.d("GameManager", "game service is not available");
            return;
        }
        service.updateGameInfo(gameInfo);
    }

    public final void registerCallback(SdkCallback callback) {
        if (service == null || serviceState == ServiceType.NONE) {
            Log.d("GameManager", "game service is not available");
            return;
        }
        service.registerCallback(callback);
    }

    /**
     * The result comes from getCurrentPackage on the bound service.
     */
    public final String getPhoneInfo() {
        if (service == null || serviceState == ServiceType.NONE) {
            Log.d("GameManager", "game service is not available");
            return null;
        }
        return service.getCurrentPackage();
    }

    public final String getSystemData(String query) {
        if (service == null || serviceState == ServiceType.NONE) {
            Log.d("GameManager", "game service is not available");
            return null;
        }
        return service.queryValue(query);
    }

    /**
     * The result comes from the bound service's getVersion, not from any game data held here.
     */
    public final String getGameInfo() {
        if (service == null || serviceState == ServiceType.NONE) {
            Log.d("GameManager", "game service is not available");
            return null;
        }
        return service.getVersion();
    }
}
