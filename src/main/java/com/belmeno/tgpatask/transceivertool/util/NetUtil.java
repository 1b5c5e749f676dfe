package com.belmeno.tgpatask.transceivertool.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtil {
    private static final Pattern IPV4 =
            Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private static final Pattern ZERO_GROUPS = Pattern.compile("(:0){2,}:");

    /** The addresses the system resolver gives for host, in text form; empty when it cannot be resolved. */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(hostAddress(address));
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("resolve %s failed:%s", host, e.toString()));
        }
        return ips;
    }

    /**
     * The address as Android writes it: IPv4 dotted, IPv6 compressed (RFC 5952: lower-case hex, no
     * leading zeros, the first longest run of two or more zero groups as "::", no %scope), e.g. "::1".
     */
    public static String hostAddress(InetAddress address) {
        if (!(address instanceof Inet6Address)) {
            return address.getHostAddress();
        }
        byte[] b = address.getAddress();
        StringBuilder full = new StringBuilder(":");
        for (int i = 0; i < 16; i += 2) {
            full.append(Integer.toHexString(((b[i] & 0xff) << 8) | (b[i + 1] & 0xff))).append(':');
        }
        String text = full.toString();
        Matcher run = ZERO_GROUPS.matcher(text);
        int at = -1;
        int end = -1;
        while (run.find()) {
            if (run.end() - run.start() > end - at) {
                at = run.start();
                end = run.end();
            }
        }
        if (at >= 0) {
            text = text.substring(0, at) + "::" + text.substring(end);
        }
        // the outer colons added above go, unless they are part of "::"
        return text.replaceAll("^:(?!:)|(?<!:):$", "");
    }

    public static boolean isIPv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
