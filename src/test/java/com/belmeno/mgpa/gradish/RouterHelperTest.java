package com.belmeno.mgpa.gradish;

import static java.util.Collections.frequency;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Router acceleration (B14) and the local addresses it rests on (B15). */
@RunWith(RobolectricTestRunner.class)
public class RouterHelperTest {
    /**
     * The stub may be called from the hub's threads while the test reads the list, hence a
     * copy-on-write list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Context app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        resetRouter();
        app = RuntimeEnvironment.getApplication();
        AppUtil.init(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This address is what getWifiIp and the WIFI_IPV4 lookup return.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.10"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // Removes the stub so the next test starts without a native library.
        MGPANative.provide(null);
    }

    static void resetRouter() throws Exception {
        // Names ending in ed are boolean flags reset to false; connector and cachedTuples are set
        // to null.
        for (String f : new String[]{"connected", "routerConnected", "connector", "cachedTuples"}) {
            SdkTestSupport.set(RouterHelper.class, f, f.endsWith("ed") ? (Object) false : null);
        }
        // Empty strings clear the cached Wi-Fi gateway and address.
        NetworkAddress.wifiGateway = NetworkAddress.wifiIp = "";
    }

    /**
     * Marks the active network as validated Wi-Fi in both NetworkCapabilities and the TYPE_WIFI
     * NetworkInfo; with this, getNetworkType answers 1.
     */
    private void wifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    // B14: the gateway's configured port answers; tuples do the handshake; heartbeats stop after
    // the background limit.
    @Test
    public void routerProbeHandshakeAndHeartbeats() throws Exception {
        // Each stub method logs its arguments, and the tests assert on the order of entries in
        // calls.
        MGPANative.provide(new MGPANative.Library() {
            public boolean isRouterAvailable() { return true; }
            public void handleInit(String key, String pkg, String ip, int port, int gameId) { calls.add("init " + key + " " + pkg + " " + ip + " " + port + " " + gameId); }
            public int handleHandshake(String token, String secret, int channel, String cipher) { calls.add("handshake " + token + " " + secret + " " + channel + " " + cipher); return 0; }
            public int handleUpdateTuples(String tuples) { calls.add("update " + tuples); return 0; }
            public int handleHeartBeat() { calls.add("heartbeat"); return 0; }
            public int handleClose() { calls.add("close"); return 0; }
            public int handleReportData(String reportType, String data) { calls.add("report " + reportType + " " + data); return 0; }
        });
        // A started Activity puts the game in the foreground; stopping it later counts as the game
        // going to the background.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create().start();
        wifiConnected();
        // Port 0 takes any free port, bound on loopback so the gateway probe finds a listener; the
        // socket closes once init is logged, and later steps reach only the stub.
        try (ServerSocket peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            int port = peer.getLocalPort();
            // Probe timeout 300, heartbeat every 1000 ms, background limit 2 and connect timeout
            // 1500, plus token tk, secret sc and channel 3 for the handshake.
            assertEquals("VMP_SUCCESS", new CloudConfigParser().parse("{\"switches\":{\"router\":true},\"router\":{\"ports\":[" + port
                    + "],\"probeTimeout\":300,\"heartbeatInterval\":1000,\"backgroundLimit\":2,\"connectTimeout\":1500,"
                    + "\"token\":\"tk\",\"secret\":\"sc\",\"channelId\":3}}").name());
            SdkTestSupport.start();
            SdkTestSupport.flush();
            // init gets the MD5 of the appkey, the package, the gateway, the answering port and,
            // in the last slot, 1500 from connectTimeout.
            assertEquals("init " + EncryptUtil.getMD5("appkey") + " " + app.getPackageName() + " 127.0.0.1 " + port + " 1500", calls.get(0));
        }
        // The second tuple has an empty ip and is dropped before the handshake.
        String tuples = "{\"tuples\":[{\"ip\":\"10.0.0.1\",\"port\":443,\"protocol\":\"tcp\"},{\"ip\":\"\",\"port\":1}]}";
        RouterHelper.setIpTuples(tuples);
        SdkTestSupport.flush();
        // The handshake carries token, secret, channel and the filtered tuples.
        assertEquals("handshake tk sc 3 {\"tuples\":[{\"ip\":\"10.0.0.1\",\"port\":443,\"protocol\":\"tcp\"}]}", calls.get(1));
        assertTrue(RouterHelper.isRouterActive());
        // Once connected, the same tuples go through handleUpdateTuples instead; raw data reports
        // with type 1 and legacy data with type 0.
        RouterHelper.setIpTuples(tuples);
        RouterHelper.sendRawData("raw");
        RouterHelper.sendLegacyData("old");
        SdkTestSupport.flush();
        assertTrue(calls.get(2).startsWith("update "));
        assertEquals(Arrays.asList("report 1 raw", "report 0 old"), calls.subList(3, 5));

        // 2500 ms of virtual time at a 1000 ms interval fire two heartbeats.
        shadowOf(MessageSender.getInstance().getSubLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, frequency(calls, "heartbeat"));
        // After the stop, 4000 ms more give two further heartbeats, the background limit of 2,
        // then one close, and the router becomes inactive.
        game.stop(); // the game goes to the background
        shadowOf(MessageSender.getInstance().getSubLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(4, frequency(calls, "heartbeat"));
        assertEquals(1, frequency(calls, "close"));
        assertFalse(RouterHelper.isRouterActive());
        // After the close, no heartbeat follows even with 5000 ms more.
        shadowOf(MessageSender.getInstance().getSubLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(4, frequency(calls, "heartbeat"));
    }

    // B14: without the native library, or with no port answering, nothing connects.
    @Test
    public void noLibraryOrNoPeerMeansNoRouter() throws Exception {
        // Routing is switched on directly in the settings with no library provided, so connecting
        // does nothing.
        CloudConfig.RouterSettings.enabled = true;
        RouterHelper.initRouter();
        RouterHelper.connectRouter();
        assertFalse(RouterHelper.isRouterActive());
        // This library answers only isRouterAvailable; its other methods are whatever Library
        // itself supplies.
        MGPANative.provide(new MGPANative.Library() {
            public boolean isRouterAvailable() { return true; }
        });
        RouterHelper.initRouter();
        RouterHelper.connectRouter(); // nothing listens on the gateway's port 20009
        // Tuples sent without a connection leave the router inactive even after the loopers run.
        RouterHelper.setIpTuples("{\"tuples\":[{\"ip\":\"10.0.0.2\",\"port\":80}]}");
        SdkTestSupport.flush();
        assertFalse(RouterHelper.isRouterActive());
    }

    // B15: network type, Wi-Fi address and gateway; getLocalIp answers only with routing on.
    @Test
    public void networkTypeAndAddresses() {
        wifiConnected();
        assertEquals("1", NetworkAddress.getNetworkType(app));
        assertEquals("192.168.1.10", NetworkAddress.getWifiIp());
        assertEquals("127.0.0.1", NetworkAddress.getWifiGateway());
        // Routing is off after reset, so getLocalIp answers empty until it is enabled.
        assertEquals("", RouterHelper.getLocalIp("WIFI_IPV4"));
        CloudConfig.RouterSettings.enabled = true;
        assertEquals("192.168.1.10", RouterHelper.getLocalIp("WIFI_IPV4"));
        // No Ethernet network is set up, so ETHERNET answers empty.
        assertEquals("", RouterHelper.getLocalIp("ETHERNET"));
        // The cellular lookup must not answer a loopback address.
        assertFalse(RouterHelper.getLocalIp("CELLULAR_IPV4").startsWith("127."));
    }

    // B15: the Wi-Fi IPv6 address is the Wi-Fi network's own, not its IPv4 one.
    @Test
    public void wifiIpv6IsTheWifiNetworksIpv6Address() throws Exception {
        wifiConnected();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The link holds an IPv4 address, a link-local fe80 address and a global IPv6 address,
        // with prefixes 24 and 64.
        LinkProperties properties = new LinkProperties();
        for (String address : new String[]{"192.168.1.10", "fe80::1", "2001:db8::10"}) {
            properties.addLinkAddress(new LinkAddress(InetAddress.getByName(address), address.contains(":") ? 64 : 24));
        }
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
        CloudConfig.RouterSettings.enabled = true;
        assertEquals("192.168.1.10", RouterHelper.getLocalIp("WIFI_IPV4"));
        // Only the global address counts as the Wi-Fi IPv6 one; the expected text goes through
        // InetAddress so its formatting matches.
        assertEquals(InetAddress.getByName("2001:db8::10").getHostAddress(), RouterHelper.getLocalIp("WIFI_IPV6"));
    }
}
