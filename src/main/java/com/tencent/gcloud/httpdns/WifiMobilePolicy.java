/*
 * A NetworkPolicy named "TYPE_WIFI_MOBILE" that accepts every network, connection type and context
 * state by returning true from each check. Only isCallbackUsable does real work, by passing its
 * arguments to the base class's requestNetwork.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

class WifiMobilePolicy extends NetworkPolicy {
    WifiMobilePolicy() {
    }

    @Override
    public String getName() {
        return "TYPE_WIFI_MOBILE";
    }

    @Override
    public boolean isNetworkUsable(Context context, Network network) {
        return true;
    }

    @Override
    public boolean isCallbackUsable(Context context, ConnectivityManager.NetworkCallback callback) {
        // The outcome depends on requestNetwork from NetworkPolicy, called with 0 as its first
        // argument.
        return requestNetwork(0, context, callback);
    }

    @Override
    public boolean isEnabled(Context context) {
        return true;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public boolean isConnected(Context context) {
        return true;
    }

    @Override
    public boolean isTypeAllowed(int connType) {
        return true;
    }

    @Override
    public boolean isReady(Context context) {
        return true;
    }
}
