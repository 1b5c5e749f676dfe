package com.belmeno.tgpatask.transceivertool.util;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class NetUtil {
    private static final Pattern IPV4 =
            Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** The addresses the system resolver gives for host; empty when it cannot be resolved. */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("resolve %s failed:%s", host, e.toString()));
        }
        return ips;
    }

    public static boolean isIPv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
