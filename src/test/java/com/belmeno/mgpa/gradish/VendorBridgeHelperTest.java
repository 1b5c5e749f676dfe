/*
 * Exercises VendorBridgeHelper, which sits between the SDK and a vendor bridge: startup replays
 * cached game data, phone info from the vendor becomes JSON messages to the game, game data to the
 * vendor is gated by cloud-config switches, and queries fall back when no bridge answers. A
 * dynamic proxy stands in for IVendorBridge and is put into VendorBridgeManager's static field by
 * reflection. The helper's own ServerConnectionListener is found by class name and driven by hand.
 * Queued SDK work runs only on SdkTestSupport.flush, so each step is flushed before its asserts.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** B8-B10: the vendor bridge started by the SDK, game data to it, vendor data from it. */
@RunWith(RobolectricTestRunner.class)
public class VendorBridgeHelperTest {
    /**
     * Each bridge call except getBridgeType, recorded as "name [args]" in order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * When set, every proxy call throws it, getBridgeType included; volatile so a value set on the
     * test thread is seen by whichever thread invokes the proxy.
     */
    private volatile RuntimeException failure;

    @Before
    public void setUp() throws Exception {
        // CloudConfig.cachedGameData, SdkState and the manager's bridge are static and read by
        // every test, so they are reset first.
        SdkTestSupport.reset();
        // The utilities need the application context; without it SharedPrefUtil stores nothing.
        AppUtil.init(RuntimeEnvironment.getApplication());
    }

    /** The listener VendorBridgeHelper.initVendorBridge hands to VendorBridgeManager. */
    private static ServerConnectionListener listener() throws Exception {
        // Anonymous classes are named Outer$1, Outer$2 and so on; the loop takes the first of $1
        // to $9 that implements ServerConnectionListener, and an index with no class throws from
        // Class.forName instead of being skipped.
        for (int i = 1; i < 10; i++) {
            Class<?> c = Class.forName(VendorBridgeHelper.class.getName() + "$" + i);
            if (ServerConnectionListener.class.isAssignableFrom(c)) {
                return (ServerConnectionListener) SdkTestSupport.newInstance(c);
            }
        }
        throw new AssertionError("no listener");
    }

    /** A connected bridge that records what it gets and answers "v:<key>". */
    private ServerConnectionListener connect(String config) throws Exception {
        // Answers getBridgeType with XIAOMI unrecorded; any method returning String answers "v:"
        // plus its first argument, so getSystemData(TEMPERATURE_LEVEL, "d") gives
        // "v:TEMPERATURE_LEVEL", and every other method answers null.
        IVendorBridge bridge = (IVendorBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IVendorBridge.class}, (p, m, args) -> {
                    if (failure != null) {
                        throw failure;
                    }
                    if (m.getName().equals("getBridgeType")) {
                        return VendorBridgeType.XIAOMI;
                    }
                    calls.add(m.getName() + " " + Arrays.toString(args));
                    return m.getReturnType() == String.class ? "v:" + args[0] : null;
                });
        // The config is parsed before connecting so switches such as sceneTransform already hold
        // when game data starts to flow.
        new CloudConfigParser().parse(config);
        // Placing the bridge directly means no vendor service is bound; the listener calls below
        // then report it as a real check would.
        SdkTestSupport.set(VendorBridgeManager.class, "sAvailableVendorBridge", bridge);
        ServerConnectionListener l = listener();
        // Success comes before finished, the order a real check reports them in.
        l.onConnectSuccess(VendorBridgeType.XIAOMI);
        l.onConnectFinished();
        SdkTestSupport.flush();
        // Drops whatever the connect sequence sent to the bridge, so each test compares only the
        // calls it causes.
        calls.clear();
        return l;
    }

    // B8: no vendor service here, so the check finishes unconnected; START and the cached data follow.
    @Test
    public void initStartsTheBridgeAndReplaysCachedData() throws Exception {
        // No service for either channel is installed, so the check started by start ends
        // unconnected and the type stays NONE.
        new CloudConfigParser().parse("{\"MGPA_vendorChannelControl\":[\"xiaomi\",\"nobody\"]}");
        // Data sent before the SDK starts is held in CloudConfig.cachedGameData; after start it is
        // moved into SdkState and the cache is set to null.
        MessageSender.getInstance().sendData(EventType.USERS_COUNT.getKey(), "5");
        SdkTestSupport.flush();
        assertEquals("5", CloudConfig.cachedGameData.get(EventType.USERS_COUNT.getKey()));
        SdkTestSupport.start();
        SdkTestSupport.flush();
        assertTrue(VendorBridgeHelper.isInitialized());
        assertNull(CloudConfig.cachedGameData);
        assertEquals(SceneName.START.getValue(), SdkState.currentScene);
        assertEquals("5", SdkState.getValue(EventType.USERS_COUNT.getKey()));
        assertEquals(VendorBridgeType.NONE, VendorBridgeHelper.getVendorType());
    }

    // B8: vendor info goes to the game as JSON; thermal updates are throttled.
    @Test
    public void vendorInfoIsSentToTheGame() throws Exception {
        ServerConnectionListener l = connect("{}");
        // The clock moves 6 s ahead before each temperature and frequency pair so the throttle
        // doesn't hold the pair back; the four updates still produce only two VENDOR messages.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        l.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "3");
        l.onUpdatePhoneInfo(VendorKey.FREQUENCY_LEVEL, "1");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        l.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "3");
        l.onUpdatePhoneInfo(VendorKey.FREQUENCY_LEVEL, "1");
        l.onUpdatePhoneInfo(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, "1");
        l.onUpdatePhoneInfo(VendorKey.FrameInterpolation, "60");
        // UNIQUE_ID sends nothing to the game; it is kept for DeviceInfoHelper.getUniqueId.
        l.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, "dev-1");
        // An unknown key with a JSON value is passed to the game as it is.
        l.onUpdatePhoneInfo("any", "{\"raw\":1}");
        assertEquals(Arrays.asList(
                "VENDOR {\"4\":\"3\",\"5\":\"2\",\"6\":\"2\"}",
                "VENDOR {\"5\":\"2\",\"6\":\"1\"}",
                "PRE_DOWNLOAD_SERVICE {\"PreDownloadServiceSwitch\":\"1\"}",
                "VENDOR {\"10\":\"60\"}",
                "VENDOR {\"raw\":1}"), SdkTestSupport.messages());
        // The frame-interpolation message is also queued in VendorQueues.
        assertEquals("{\"10\":\"60\"}", VendorQueues.frameInterpolationQueue.peek());
        assertEquals("dev-1", DeviceInfoHelper.getUniqueId());
    }

    // B9: game data through the SDK, gated by the cloud switches, filtered and scene-transformed.
    @Test
    public void gameDataToTheVendorIsGatedFilteredAndTransformed() throws Exception {
        // The SDK is started before connecting so updateGameInfo goes through the running SDK to
        // the helper.
        IMGPAService sdk = SdkTestSupport.start();
        // Trace: scene "4" becomes "battle", scene "2" has no mapping and passes through, users
        // count "0" is dropped by the key-7 filter and "3" passes, and THREAD_TID and OPEN_ID send
        // nothing. In the map, "1"="4" becomes battle and key "8" is dropped.
        connect("{\"switches\":{\"sceneTransform\":true,\"usersCount\":true},"
                + "\"sceneTransform\":{\"4\":\"battle\"},\"dataFilter\":{\"7\":[\"0\"]}}");
        sdk.updateGameInfo(EventType.SCENE.getKey(), "4");
        sdk.updateGameInfo(EventType.SCENE.getKey(), "2");
        sdk.updateGameInfo(EventType.USERS_COUNT.getKey(), "0");
        sdk.updateGameInfo(EventType.USERS_COUNT.getKey(), "3");
        sdk.updateGameInfo(EventType.THREAD_TID.getKey(), "77");
        sdk.updateGameInfo(EventType.OPEN_ID.getKey(), "me");
        HashMap<String, String> map = new HashMap<>();
        map.put("1", "4");
        map.put("8", "20");
        sdk.updateGameInfo(map);
        SdkTestSupport.flush();
        assertEquals(Arrays.asList("updateGameInfo [1, battle]", "updateGameInfo [1, 2]",
                "updateGameInfo [7, 3]", "updateGameInfo [{1=battle}]"), calls);
        // The last scene sent, after the transform, is kept as the cloud scene id.
        assertEquals("battle", CloudConfig.getSceneId());

        calls.clear();
        HashMap<String, String> ssp = new HashMap<>();
        ssp.put("8", "30");
        // The SSP path adds the scene key to the given map without a transform, giving {1=4,
        // 8=30}. The merged call applies the transform and drops key 8, giving {1=battle}.
        VendorBridgeHelper.sendSspGameData(EventType.SCENE.getKey(), "4", ssp);
        VendorBridgeHelper.sendMergedSspData(map, null);
        assertEquals(Arrays.asList("updateGameInfoToSSP [{1=4, 8=30}]", "updateGameInfoToSSP [{1=battle}]"), calls);
    }

    // B10: queries answer the bridge's values, or their fallbacks.
    @Test
    public void vendorQueriesAndTheirFallbacks() throws Exception {
        // With no bridge: system data is null, SSP hardware data is "ERROR" and SSP is
        // unavailable.
        assertNull(VendorBridgeHelper.getSystemData(VendorKey.TEMPERATURE_LEVEL, "d"));
        assertEquals("ERROR", VendorBridgeHelper.getSspHardwareData());
        assertFalse(VendorBridgeHelper.isSspAvailable());
        connect("{}");
        assertEquals("v:TEMPERATURE_LEVEL", VendorBridgeHelper.getSystemData(VendorKey.TEMPERATURE_LEVEL, "d"));
        assertEquals("v:CTRL_PRE_DOWNLOAD_SERVICE_SWITCH", VendorBridgeHelper.getPreDownloadSwitch("d"));
        assertEquals(VendorBridgeType.XIAOMI, VendorBridgeHelper.getVendorType());
        // The config "{}" maps no scene, so "2" comes back unchanged.
        assertEquals("2", VendorBridgeHelper.transformScene("2", VendorBridgeType.XIAOMI));
        // Once the proxy throws, getSystemData answers "" and getPreDownloadSwitch answers "-1";
        // neither returns the caller's default "d".
        failure = new IllegalStateException("bridge down");
        assertEquals("", VendorBridgeHelper.getSystemData(VendorKey.TEMPERATURE_LEVEL, "d"));
        assertEquals("-1", VendorBridgeHelper.getPreDownloadSwitch("d"));
    }
}
