package com.tencent.gcloud.httpdns;

import android.net.Network;

/**
 * 通过NetworkPolicy申请到的网络
 */
public class NetworkHandle {

    private volatile Network network;

    NetworkHandle(Network network) {
        this.network = network;
    }

    void setNetwork(Network network) {
        this.network = network;
    }

    public Network getNetwork() {
        return network;
    }
}
