package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 按网络类型(0..4)提供网络。每种类型由一个NetworkPolicy负责；申请到的网络按类型保存，
 * 网络断开(onLost)后下次重新申请。
 */
final class NetworkProvider {

    /**
     * 下标为网络类型；没有策略的类型不提供网络
     */
    private static final NetworkPolicy[] POLICIES = {new WifiMobilePolicy(), null, null, null, null};

    private static final NetworkHandle[] HANDLES = new NetworkHandle[POLICIES.length];

    private NetworkProvider() {
    }

    /**
     * @return 网络句柄；类型无策略、网络不可用或在超时内没申请到网络时为null
     */
    static NetworkHandle getNetworkHandle(Context context, int networkType) {
        if (context == null || networkType < 0 || networkType >= POLICIES.length) {
            return null;
        }
        final NetworkPolicy policy = POLICIES[networkType];
        if (policy == null || !policy.isReady(context) || !policy.isEnabled(context)
                || !policy.isAvailable(context) || !policy.isConnected(context)) {
            return null;
        }

        synchronized (HANDLES) {
            NetworkHandle handle = HANDLES[networkType];
            if (handle != null && handle.getNetwork() != null) {
                return handle;
            }
        }

        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final NetworkHandle handle = new NetworkHandle(null);
        final CountDownLatch latch = new CountDownLatch(1);
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (policy.isNetworkUsable(appContext, network)) {
                    handle.setNetwork(network);
                    latch.countDown();
                }
            }

            @Override
            public void onLost(Network network) {
                if (network.equals(handle.getNetwork())) {
                    handle.setNetwork(null);
                }
            }
        };
        if (!policy.isCallbackUsable(appContext, callback)) {
            return null;
        }
        try {
            latch.await(HttpDnsConfig.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (handle.getNetwork() == null) {
            DnsLog.d("%s: no network within timeout", policy.getName());
            return null;
        }
        synchronized (HANDLES) {
            HANDLES[networkType] = handle;
        }
        return handle;
    }
}
