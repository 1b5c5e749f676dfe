/*
 * Looks up the device's network type and IP addresses through Android's connectivity and Wi-Fi
 * services and java.net interfaces. Wi-Fi IPv4, the gateway and the two interface addresses are
 * cached in public static fields that start empty; each getter fills its field only while it is
 * empty, and refreshCache overwrites the two Wi-Fi fields. getIpAddress dispatches on IpType to
 * those cached getters, except Wi-Fi IPv6, which is looked up on every call. Several lookups catch
 * failures and return an empty string.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络地址信息
 *
 */

public class NetworkAddress {

    /**
     * Caches shared by all callers; empty means not yet looked up or the last lookup found
     * nothing, so the next getter call tries again.
     */
    public static String wifiGateway = "";
    public static String wifiIp = "";
    public static String cellularIpv4 = "";
    public static String cellularIpv6 = "";


    public static String getWifiIp() {
        if (TextUtils.isEmpty(wifiIp)) {
            wifiIp = getWifiIpAddress(AppUtil.getAppContext());
        }
        return wifiIp;
    }

    public static String getWifiGateway() {
        if (TextUtils.isEmpty(wifiGateway)) {
            wifiGateway = getGatewayAddress(AppUtil.getAppContext());
        }
        return wifiGateway;
    }

    /**
     * Unpacks the int low byte first, as DhcpInfo and WifiInfo store it: 0x0101A8C0 gives
     * 192.168.1.1. Shift binds tighter than &, so each term is (address >> n) & 0xFF, and the mask
     * also drops the sign bits the arithmetic shift copies in.
     */
    private static String intToIp(int address) {
        return (address & 0xFF) + "." + (0xFF & address >> 8) + "." + (0xFF & address >> 16) + "."
                + (0xFF & address >> 24);
    }

    /**
     * Returns "1" for Wi-Fi, "3" for Ethernet, "2" for mobile, and "0" for a null context, no
     * available active network, no match or any exception. Types are checked in that order, so a
     * device with both Wi-Fi and mobile up reports "1".
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "0";
        }
        String networkType = "0";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return networkType;
            }

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return networkType;
            }

            NetworkInfo.State state;
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                state = wifiInfo.getState();
                if (state != null) {
                    // CONNECTING counts as connected here, so a Wi-Fi link still being set up
                    // already yields "1".
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        networkType = "1";
                        return networkType;
                    }
                }
            }

            NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (ethernetInfo != null) {
                state = ethernetInfo.getState();
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        networkType = "3";
                        return networkType;
                    }
                }
            }

            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                NetworkInfo.State mobileState = mobileInfo.getState();
                if (mobileState != null) {
                    if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
                        networkType = "2";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * get network node ip (include ipv6)
     *
     * @param type IpType to tell which type of ip to return
     */
    public static String getIpAddress(IpType type) {
        // Null and any unlisted type give an empty string; both cellular types share getCachedIp,
        // which picks the address family from the flag.
        if (type == null) {
            return "";
        } else if (type == IpType.WIFI_IPV4) {
            return getWifiIp();
        } else if (type == IpType.WIFI_IPV6) {
            return getWifiIpv6Address(AppUtil.getAppContext());
        } else if (type == IpType.CELLULAR_IPV4 || type == IpType.CELLULAR_IPV6) {
            return getCachedIp(type == IpType.CELLULAR_IPV6);
        } else {
            return "";
        }
    }

    public enum IpType {
        CELLULAR_IPV4(0), CELLULAR_IPV6(1), WIFI_IPV4(2), WIFI_IPV6(3);
        int code;

        IpType(int code) {
            this.code = code;
        }
    }

    /**
     * Keeps one cache per address family; an empty lookup result is not remembered, so each call
     * scans the interfaces again until an address is found.
     */
    public static String getCachedIp(boolean ipv6) {
        if(ipv6) {
            if(TextUtils.isEmpty(cellularIpv6)) {
                cellularIpv6 = fetchInterfaceIp(ipv6);
            }
            return cellularIpv6;
        } else {
            if(TextUtils.isEmpty(cellularIpv4)) {
                cellularIpv4 = fetchInterfaceIp(ipv6);
            }
            return cellularIpv4;
        }
    }

    /**
     * Scans every interface in enumeration order, not only cellular ones, and returns the first
     * non-loopback address of the requested family; returns "" when none matches or enumeration
     * throws SocketException.
     */
    private static String fetchInterfaceIp(boolean ipv6) {
        try {
            final Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                final NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    final InetAddress address = addresses.nextElement();
                    if(ipv6) {
                        if (!address.isLoopbackAddress() && address instanceof Inet6Address) {
                            return address.getHostAddress();
                        }
                    } else {
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }

    /**
     * Overwrites both Wi-Fi caches even when they already hold a value, unlike the getters; the IP
     * lookup falls back to "" on failure, while the gateway lookup has no catch.
     */
    public static void refreshCache(Context context) {
        wifiIp = getWifiIpAddress(context);
        wifiGateway = getGatewayAddress(context);
    }

    private static String getGatewayAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = manager.getDhcpInfo();
        // The DHCP gateway is packed the same way as the Wi-Fi address, so intToIp decodes it
        // identically.
        return intToIp(dhcpInfo.gateway);
    }

    private static String getWifiIpAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            return intToIp(info.getIpAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the first IPv6 address of a Wi-Fi network that is not link-local, or "" if there is
     * none or on any exception.
     */
    private static String getWifiIpv6Address(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                LinkProperties properties = cm.getLinkProperties(network);
                // Networks lacking capabilities or link properties, or without Wi-Fi transport,
                // are skipped; addresses are then tried in the order the link properties list
                // them.
                if (capabilities == null || properties == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    continue;
                }
                for (LinkAddress linkAddress : properties.getLinkAddresses()) {
                    InetAddress address = linkAddress.getAddress();
                    if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * On API 23 and later the active network must be validated and use Wi-Fi transport, so an
     * unvalidated Wi-Fi link or no active network gives false. Older versions ask the legacy Wi-Fi
     * NetworkInfo whether it is connected.
     */
    public static boolean isWifiConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifiConnected = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                wifiConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        } else {
            wifiConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }

        return wifiConnected;
    }
}
