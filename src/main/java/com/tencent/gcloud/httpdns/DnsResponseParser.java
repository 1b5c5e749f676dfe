/*
 * Turns a decoded HttpDns reply into a DnsResult. The text after the last comma becomes the ttl,
 * and the rest is split on ';' into entries that are kept only if they look like IPv4 or IPv6
 * addresses.
 */
package com.tencent.gcloud.httpdns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 解析HttpDns应答："ip1;ip2,ttl"。
 */
public final class DnsResponseParser {

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    /**
     * Any string of hex digits, colons and dots that holds at least one colon counts as IPv6;
     * nothing is validated beyond that.
     */
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    private DnsResponseParser() {
    }

    /**
     * @param content    解码后的应答
     * @param defaultTtl 应答不带ttl(或ttl无效)时使用的ttl，单位秒
     * @return 解析结果；没有有效地址时为空结果
     */
    public static DnsResult parse(String content, int defaultTtl) {
        if (content == null) {
            return DnsResult.empty();
        }
        String ipPart = content.trim();
        long ttl = defaultTtl;
        int comma = ipPart.lastIndexOf(',');
        if (comma >= 0) {
            try {
                ttl = Long.parseLong(ipPart.substring(comma + 1).trim());
            } catch (NumberFormatException e) {
                ttl = defaultTtl;
            }
            ipPart = ipPart.substring(0, comma);
        }

        List<String> ips = new ArrayList<>();
        // The result is flagged inet6 only when no entry matched IPv4, so one IPv4 entry in a
        // mixed list clears the flag.
        boolean inet6 = true;
        for (String ip : ipPart.split(";")) {
            ip = ip.trim();
            if (IPV4.matcher(ip).matches()) {
                inet6 = false;
                ips.add(ip);
            } else if (IPV6.matcher(ip).matches()) {
                ips.add(ip);
            }
        }
        if (ips.isEmpty()) {
            return DnsResult.empty();
        }
        return new DnsResult(ips, ttl, inet6);
    }
}
