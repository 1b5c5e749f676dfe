package com.tencent.gcloud.httpdns;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * HttpDns解析结果：IP列表和ttl(秒)
 */
public final class DnsResult {

    private final List<String> ips;

    private final long ttl;

    private final boolean inet6;

    public DnsResult(List<String> ips, long ttl, boolean inet6) {
        this.ips = Collections.unmodifiableList(ips);
        this.ttl = ttl;
        this.inet6 = inet6;
    }

    public static DnsResult empty() {
        return new DnsResult(Collections.<String>emptyList(), 0, false);
    }

    public static boolean isValid(DnsResult result) {
        return result != null && !result.ips.isEmpty();
    }

    public List<String> getIps() {
        return ips;
    }

    public long getTtl() {
        return ttl;
    }

    public boolean isInet6() {
        return inet6;
    }

    @Override
    public String toString() {
        return "DnsResult{ips=" + Arrays.toString(ips.toArray()) + ", ttl=" + ttl + ", inet6=" + inet6 + '}';
    }
}
