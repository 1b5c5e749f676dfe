package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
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

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Router acceleration (B14) and the local addresses it rests on (B15). */
@RunWith(RobolectricTestRunner.class)
public class RouterHelperTest {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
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
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.1.10"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        MGPANative.provide(null);
        resetRouter();
    }

    static void resetRouter() throws Exception {
        for (String f : new String[]{"connected", "routerConnected"}) {
            SdkTestSupport.set(RouterHelper.class, f, false);
        }
        SdkTestSupport.set(RouterHelper.class, "connector", null);
        SdkTestSupport.set(RouterHelper.class, "cachedTuples", null);
        NetworkAddress.wifiGateway = NetworkAddress.wifiIp = "";
    }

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

    private int count(String prefix) {
        int n = 0;
        synchronized (calls) {
            for (String c : calls) {
                n += c.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }

    // B14: the gateway's configured port answers; tuples do the handshake; heartbeats stop after
    // the background limit.
    @Test
    public void routerProbeHandshakeAndHeartbeats() throws Exception {
        MGPANative.provide(new MGPANative.Library() {
            public boolean isRouterAvailable() { return true; }
            public void handleInit(String key, String pkg, String ip, int port, int gameId) { calls.add("init " + key + " " + pkg + " " + ip + " " + port + " " + gameId); }
            public int handleHandshake(String token, String secret, int channel, String cipher) { calls.add("handshake " + token + " " + secret + " " + channel + " " + cipher); return 0; }
            public int handleUpdateTuples(String tuples) { calls.add("update " + tuples); return 0; }
            public int handleHeartBeat() { calls.add("heartbeat"); return 0; }
            public int handleClose() { calls.add("close"); return 0; }
            public int handleReportData(String data, String folder) { calls.add("report " + data + " " + folder); return 0; }
        });
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create().start();
        wifiConnected();
        try (ServerSocket peer = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            int port = peer.getLocalPort();
            AppUtil.init(app);
            assertEquals("VMP_SUCCESS", new CloudConfigParser().parse("{\"switches\":{\"router\":true},\"router\":{\"ports\":[" + port
                    + "],\"probeTimeout\":300,\"heartbeatInterval\":1000,\"backgroundLimit\":2,\"connectTimeout\":1500,"
                    + "\"token\":\"tk\",\"secret\":\"sc\",\"channelId\":3}}").name());
            SdkTestSupport.start();
            SdkTestSupport.flush();
            assertEquals("init " + EncryptUtil.getMD5("appkey") + " " + app.getPackageName() + " 127.0.0.1 " + port + " 1500", calls.get(0));
        }
        String tuples = "{\"tuples\":[{\"ip\":\"10.0.0.1\",\"port\":443,\"protocol\":\"tcp\"},{\"ip\":\"\",\"port\":1}]}";
        RouterHelper.setIpTuples(tuples);
        SdkTestSupport.flush();
        assertEquals("handshake tk sc 3 {\"tuples\":[{\"ip\":\"10.0.0.1\",\"port\":443,\"protocol\":\"tcp\"}]}", calls.get(1));
        assertTrue(RouterHelper.isRouterActive());
        RouterHelper.setIpTuples(tuples);
        RouterHelper.sendRawData("raw");
        RouterHelper.sendLegacyData("old");
        SdkTestSupport.flush();
        assertEquals(1, count("update "));
        assertEquals(1, count("report 1 raw"));
        assertEquals(1, count("report 0 old"));

        shadowOf(MessageSender.getInstance().getSubLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, count("heartbeat"));
        game.stop(); // the game goes to the background
        shadowOf(MessageSender.getInstance().getSubLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(4, count("heartbeat"));
        assertEquals(1, count("close"));
        assertFalse(RouterHelper.isRouterActive());
        shadowOf(MessageSender.getInstance().getSubLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(4, count("heartbeat"));
    }

    // B14: without the native library, or with no port answering, nothing connects and tuples
    // are only cached.
    @Test
    public void noLibraryOrNoPeerMeansNoRouter() throws Exception {
        CloudConfig.RouterSettings.enabled = true;
        RouterHelper.initRouter();
        RouterHelper.connectRouter();
        assertFalse(RouterHelper.isRouterActive());
        MGPANative.provide(new MGPANative.Library() {
            public boolean isRouterAvailable() { return true; }
        });
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ConfigManager2.getInstance().config.routerConfig = RouterConfig.parse(new org.json.JSONObject("{\"ports\":[" + closedPort + "],\"probeTimeout\":200}"));
        RouterHelper.initRouter();
        RouterHelper.connectRouter();
        RouterHelper.setIpTuples("{\"tuples\":[{\"ip\":\"10.0.0.2\",\"port\":80}]}");
        SdkTestSupport.flush();
        assertFalse(RouterHelper.isRouterActive());
    }

    // B15: network type, Wi-Fi address and gateway; getLocalIp answers only with routing on.
    @Test
    public void networkTypeAndAddresses() {
        assertEquals("0", NetworkAddress.getNetworkType(null));
        wifiConnected();
        assertEquals("1", NetworkAddress.getNetworkType(app));
        assertTrue(NetworkAddress.isWifiConnected(app));
        assertEquals("192.168.1.10", NetworkAddress.getWifiIp());
        assertEquals("127.0.0.1", NetworkAddress.getWifiGateway());
        assertEquals("", RouterHelper.getLocalIp("WIFI_IPV4"));
        CloudConfig.RouterSettings.enabled = true;
        assertEquals("192.168.1.10", RouterHelper.getLocalIp("WIFI_IPV4"));
        assertEquals("", RouterHelper.getLocalIp("ETHERNET"));
        String cellular = RouterHelper.getLocalIp("CELLULAR_IPV4");
        assertFalse(cellular.startsWith("127."));
        assertEquals(cellular, NetworkAddress.getCachedIp(false));
    }
}
