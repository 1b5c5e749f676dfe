/*
 * Singleton that answers a host lookup with IPv4 addresses joined by ';'. It serves a valid cached
 * result when one exists, and otherwise resolves over HttpDns and caches the outcome.
 */
package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

/**
 * HttpDns入口：先查DnsCache，没有则通过HttpDnsImpl解析并缓存。
 */
public final class HttpDnsResolver {

    private static final HttpDnsResolver INSTANCE = new HttpDnsResolver();

    private HttpDnsResolver() {
    }

    public static HttpDnsResolver getInstance() {
        return INSTANCE;
    }

    /**
     * @param host 域名
     * @return 以';'分隔的IP列表；解析不到时为""
     */
    public String getAddrByName(String host) {
        DnsResult result = DnsCache.getIpv4(host, null);
        if (DnsResult.isValid(result)) {
            DnsLog.d("getAddrByName(%s) from cache", host);
        } else {
            // Network type -1 lies outside 0..4, so the request uses the default network and needs
            // no context.
            result = new HttpDnsImpl(null, -1, HttpDnsConfig.getRetryCount()).resolve(host);
            DnsCache.put(host, null, result);
        }
        return DnsResult.isValid(result) ? TextUtils.join(";", result.getIps()) : "";
    }
}
