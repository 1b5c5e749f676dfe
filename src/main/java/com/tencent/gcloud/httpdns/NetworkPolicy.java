/*
 * Base class for per-network-type policies that NetworkProvider consults before acquiring a
 * network. Subclasses report whether the type is ready, enabled, available and connected, and
 * whether a found Network fits. NetworkProvider hands its callback to isCallbackUsable and then
 * waits for it to fire. The shared requestNetwork asks ConnectivityManager for any network with
 * internet capability.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

/**
 * 网络策略：判断某类网络能否用于HttpDns请求，并负责申请该网络。
 */
abstract class NetworkPolicy {

    public abstract String getName();

    public abstract boolean isNetworkUsable(Context context, Network network);

    public abstract boolean isCallbackUsable(Context context, ConnectivityManager.NetworkCallback callback);

    public abstract boolean isEnabled(Context context);

    public abstract boolean isAvailable(Context context);

    public abstract boolean isConnected(Context context);

    public abstract boolean isTypeAllowed(int connType);

    public abstract boolean isReady(Context context);

    /**
     * 申请一个可上网的网络，结果通过callback返回
     *
     * @param timeoutMs 申请超时（毫秒），0 表示不限时
     * @return 申请是否已提交
     */
    protected boolean requestNetwork(int timeoutMs, Context context, ConnectivityManager.NetworkCallback callback) {
        if (context == null || callback == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            // The timed overload is used only on API 26 (O) and later, and only with a positive
            // timeout. Otherwise the untimed call is made, so a positive timeout is ignored on
            // older versions.
            if (timeoutMs > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cm.requestNetwork(request, callback, timeoutMs);
            } else {
                cm.requestNetwork(request, callback);
            }
            // True means only that the request was submitted; the network itself arrives later
            // through the callback.
            return true;
        } catch (Exception e) {
            DnsLog.w(e, "%s requestNetwork failed", getName());
            return false;
        }
    }
}
