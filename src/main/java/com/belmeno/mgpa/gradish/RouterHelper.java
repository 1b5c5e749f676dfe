/*
 * Manages a link between the app and a router at the Wi-Fi gateway through a native connector.
 * initRouter must succeed first, because it sets connected after checking cloud config and the
 * native library. connectRouter then probes gateway ports and builds a NativeBridge on the first
 * one that answers, replaying any cached ip tuples. isRouterActive requires connected,
 * routerConnected and a non-null connector, and it gates most of the work. Tuples, heartbeats and
 * data are mostly posted through MessageSender, and sendIpTuples handshakes before the heartbeat
 * loop starts.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouterHelper {

    /**
     * Delay in milliseconds before the next heartbeat message is posted; connectRouter overwrites
     * it from the cloud router config.
     */
    private static int heartbeatInterval = 5000;

    /**
     * Seconds the app may stay in background before keepHeartbeat releases the connector.
     */
    private static long backgroundLimitSeconds = 30L;
    /**
     * Set only by initRouter, once native router support is confirmed; nothing here resets it.
     */
    private static boolean connected;
    /**
     * Result of the latest port probe: true once some port answered.
     */
    private static boolean routerConnected;

    private static NativeBridge connector;

    /**
     * Last non-empty tuple list accepted by setIpTuples, kept so a connector created later can
     * still receive it.
     */
    private static List<IpTuple> cachedTuples;

    public static void connectRouter() {
        // A new probe starts inactive until some port answers.
        setRouterConnected(false);
        NetworkAddress.refreshCache(AppUtil.getAppContext());
        String ip = NetworkAddress.getWifiGateway();
        LogUtil.debug("get wifi client_ip: %s , router_ip: %s", NetworkAddress.getWifiIp(), NetworkAddress.getWifiGateway());

        // Port 20009 is always probed, and config ports are added to it. The HashSet drops
        // duplicates but fixes no probe order.
        Set<Integer> ports = new HashSet();
        ports.add(20009);
        int timeout = 1000;
        RouterConfig routerConfig = CloudConfigSections.getInstance().config.routerConfig;
        if (routerConfig != null && routerConfig.ports != null) {
            ports.addAll(routerConfig.ports);
            // Timeout, heartbeat interval and background limit come from config only when its port
            // list is non-null; otherwise the 1000 ms timeout and earlier values stay.
            timeout = routerConfig.probeTimeout;
            heartbeatInterval = routerConfig.heartbeatInterval;
            backgroundLimitSeconds = routerConfig.backgroundLimit;
        }

        for (int port : ports) {
            // Probing stops at the first port that answers; if none does, routerConnected stays
            // false and no connector is built.
            if (NativeBridge.isRouterSupported(ip, port, timeout, LogUtil.isDebugLogOpen())) {
                setRouterConnected(true);
                LogUtil.debug("this router ip/port connect success, ip: %s:%d ", ip, port);

                createConnector(ip, port);
                break;
            } else {
                LogUtil.debug("this router ip/port cann't connect success, ip: %s:%d ", ip, port);
            }
        }
    }

    /**
     * Maps one of four exact type names to an IP type; a null or unknown name, or disabled router
     * settings, give "".
     */
    public static String getLocalIp(String type) {
        if (!CloudConfig.RouterSettings.enabled) {
            return "";
        }
        if (type == null) {
            return "";
        }
        NetworkAddress.IpType ipType;
        if (type.equals("WIFI_IPV4")) {
            ipType = NetworkAddress.IpType.WIFI_IPV4;
        } else if (type.equals("WIFI_IPV6")) {
            ipType = NetworkAddress.IpType.WIFI_IPV6;
        } else if (type.equals("CELLULAR_IPV4")) {
            ipType = NetworkAddress.IpType.CELLULAR_IPV4;
        } else if (type.equals("CELLULAR_IPV6")) {
            ipType = NetworkAddress.IpType.CELLULAR_IPV6;
        } else {
            return "";
        }
        return NetworkAddress.getIpAddress(ipType);
    }

    private static void setRouterConnected(boolean connected) {
        RouterHelper.routerConnected = connected;
    }

    public static void keepHeartbeat() {
        if (!isRouterActive()) {
            LogUtil.debug("no router connector is valid, needn't to keep heartbeat!");
            return;
        }
        boolean foreground = AppStateMonitor.foreground;
        // Background duration is compared in milliseconds, so a limit of 30 keeps heartbeats going
        // while the app has been in background for up to 30000 ms.
        if (foreground || AppStateMonitor.getBackgroundDuration() <= backgroundLimitSeconds * 1000) {
            connector.heartBeat();
            MessageSender.getInstance().sendMessage(MessageSender.MSG_ROUTER_HEARTBEAT, "", heartbeatInterval);
        } else {
            LogUtil.debug("router keep heartbeat in background long time, stop it!");
            // Releasing nulls the connector, so isRouterActive turns false and no further
            // heartbeat is posted.
            releaseRouter();
        }
    }

    public static void notifyForeground() {
        if (!CloudConfig.RouterSettings.enabled) {
            return;
        }
        if (!isRouterActive()) {
            return;
        }
        MessageSender.getInstance().sendMessage(MessageSender.MSG_ROUTER_FOREGROUND, "", 0);
    }

    /**
     * routerConnected is left as is; a later connectRouter replaces the connector.
     */
    public static void releaseRouter() {
        if (connector != null) {
            connector.close();
            connector = null;
        } else {
            LogUtil.debug("no router connector need to release!");
        }
    }

    /**
     * Returns null only for null input. Malformed JSON is logged and yields the entries parsed
     * before the error, possibly none. Entries that IpTuple.parse rejects as null are skipped.
     */
    private static List<IpTuple> parseTuples(String data) {
        List<IpTuple> result = new ArrayList<>();
        if (data == null) {
            return null;
        }
        try {
            JSONObject jobj = new JSONObject(data);
            JSONArray ips = jobj.getJSONArray("tuples");
            for (int i = 0; i < ips.length(); i++) {
                JSONObject ipJob = ips.getJSONObject(i);
                IpTuple ipTuple = IpTuple.parse(ipJob);
                if (ipTuple != null) {
                    result.add(ipTuple);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("the ip/port tuples data parse exception! ple check!");
        }
        return result;
    }

    public static void setIpTuples(String data) {

        if (!CloudConfig.RouterSettings.enabled) {
            LogUtil.print("start router func is not open!");
            return;
        }

        List<IpTuple> tuples = parseTuples(data);
        // Empty or unparseable data leaves the previous cache untouched.
        if (tuples == null || tuples.size() <= 0) {
            LogUtil.debug("the acc tuples data format is not corrent!");
            return;
        }
        // Cached before the activity check, so the tuples survive until a connector exists.
        cachedTuples = tuples;

        if (!isRouterActive()) {
            LogUtil.debug("no router is supported, just cache ip tuples!");
            return;
        }

        MessageSender.getInstance().sendMessage(MessageSender.MSG_ROUTER_TUPLES,
                serializeTuples(tuples), 0);
    }

    /**
     * Builds the same {"tuples": [...]} shape that parseTuples reads; returns null if any
     * conversion throws.
     */
    private static String serializeTuples(List<IpTuple> tuples) {
        try {
            JSONObject jdata = new JSONObject();
            JSONArray ts = new JSONArray();
            for (IpTuple t : tuples) {
                ts.put(t.toJson());
            }
            jdata.put("tuples", ts);
            return jdata.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void initRouter() {

        if (!CloudConfig.RouterSettings.enabled) {
            LogUtil.print("start router is not open in cloud config!");
            return;
        }

        if (!MGPANative.tryLoadLibrary()) {
            LogUtil.error("try load native so failed, ple check the so!");
            return;
        }

        if (!MGPANative.isRouterAvailable()) {
            LogUtil.print("start router is not supported in this version!");
            return;
        }

        // The state monitor registered next supplies the foreground flag and background duration
        // that keepHeartbeat reads.
        connected = true;

        AppStateMonitor.init(AppUtil.getAppContext());
        AppStateMonitor.register(AppUtil.getAppContext());
    }

    /**
     * Null data is dropped, and the message is posted with no delay.
     */
    @Deprecated
    public static void sendLegacyData(String data) {

        if (!CloudConfig.RouterSettings.enabled) {
            return;
        }

        if (data == null) {
            return;
        }
        MessageSender.getInstance().sendMessage(MessageSender.MSG_ROUTER_LEGACY_DATA, data, 0);
    }

    public static void sendRawData(String data) {

        if (!CloudConfig.RouterSettings.enabled) {
            return;
        }

        if (data == null) {
            return;
        }
        MessageSender.getInstance().sendMessage(MessageSender.MSG_ROUTER_RAW_DATA, data, 0);
    }


    public static boolean isRouterActive() {
        return connected && routerConnected && connector != null;
    }

    /**
     * While the connector is not enabled, each call tries a handshake. A return of 0 enables the
     * connector and schedules the first heartbeat; other codes are only logged, so the next call
     * tries again. Once enabled, calls just update the tuples.
     */
    public static void sendIpTuples(String tuples) {
        LogUtil.debug("start to send ip tuples to router! tuples: %s", tuples);
        if (!isRouterActive()) {
            return;
        }
        if (connector.getEnabled()) {
            connector.updateTuples(tuples);
        } else {
            int ret = connector.handshake(tuples);
            if (ret == 0) {
                connector.setEnabled(true);
                MessageSender.getInstance().sendMessage(MessageSender.MSG_ROUTER_HEARTBEAT, "", heartbeatInterval);
            } else {
                LogUtil.debug("router handshake failed, ret: %d!", ret);
            }
        }
    }

    public static void reportData(int reportType, String data) {
        if (data == null) {
            LogUtil.debug("report data to router failed! data is null!");
            return;
        }
        if (!isRouterActive()) {
            LogUtil.debug("report data to router failed! router is not connected!");
            return;
        }
        // The report type is passed as its decimal string, for example 3 becomes "3".
        connector.reportData(String.valueOf(reportType), data);
    }

    private static void createConnector(String ip, int port) {
        // connectRouter sets routerConnected just before calling this, so in practice it blocks
        // when initRouter has not succeeded.
        if (!connected || !routerConnected) {
            LogUtil.debug("this sdk or wifi don't support start acceleration !");
            return;
        }
        // Any previous connector is closed before it is replaced.
        if (connector != null) {
            connector.close();
        }
        RouterConfig routerConfig = CloudConfigSections.getInstance().config.routerConfig;
        if (routerConfig != null) {
            connector = new NativeBridge(ip, port,
                    routerConfig.connectTimeout,
                    routerConfig.token,
                    routerConfig.secret,
                    routerConfig.channelId);
        } else {
            // Without router config, the fallback is a 2000 connect timeout, an empty token and
            // secret, and channel 0.
            connector = new NativeBridge(ip, port,
                    2000,
                    "",
                    "",
                    0);
        }

        // send the cached tuples to the new connector
        if (cachedTuples != null && cachedTuples.size() > 0) {
            LogUtil.debug("start to send last ip tuples to router!");
            // Called directly rather than through MessageSender. Since connector was just assigned
            // and both flags were checked above, isRouterActive holds and the handshake is
            // attempted.
            sendIpTuples(serializeTuples(cachedTuples));
        }
    }
}
