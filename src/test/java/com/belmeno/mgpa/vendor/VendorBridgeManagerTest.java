/*
 * Drives VendorBridgeManager end to end with fake binder services from VendorTestSupport. The
 * tests cover the check chain over many bridge types, the STANDARD_BINDER_V2 and V1 connects, and
 * the strategy report parsed into scene and strategy support. They also cover game data sent as
 * JSON, system-data queries, vendor events mapped to VendorKey names, foreground updates from the
 * activity lifecycle, and config data and proxy tools. Each test resets the manager's static
 * state, starts a check and waits for "finished" on the recording Listener. It then compares the
 * fake service's calls and the listener's events.
 */
package com.belmeno.mgpa.vendor;

import static com.belmeno.mgpa.vendor.VendorTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.belmeno.mgpa.vendor.utils.ConfigUtil;
import com.belmeno.mgpa.vendor.utils.OSUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VendorBridgeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * The check takes an ArrayList, so the varargs array is copied into one.
     */
    private static ArrayList<VendorBridgeType> list(VendorBridgeType... types) {
        return new ArrayList<>(Arrays.asList(types));
    }

    /**
     * Installs a fake V2 service for V2_ACTION and waits for the check to end; the service is
     * returned so tests can read its calls and callback.
     */
    private FakeVendorService connectV2() throws InterruptedException {
        FakeVendorService service = new FakeVendorService(V2_DESCRIPTOR);
        installService(app, V2_ACTION, service);
        VendorBridgeManager.checkAvailableVendorBridge(app, list(VendorBridgeType.STANDARD_BINDER_V2), listener);
        await(listener, "finished");
        return service;
    }

    /** Sends a vendor event the way the service does: transaction 1 under the callback's token. */
    private static void sendEvent(android.os.IInterface callback, String token, String type, String value) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(token);
        data.writeString(type);
        data.writeString(value);
        // Rewinds so the callback stub reads token, type and value in order.
        data.setDataPosition(0);
        // Code 1 is the event call; true means the stub handled it.
        assertTrue(callback.asBinder().transact(1, data, reply, 0));
        data.recycle();
        reply.recycle();
    }

    @Test
    public void chainWithoutVendorServiceFailsThroughAndFinishes() throws Exception {
        // None of these seven types has a service here, so every link fails and the chain reaches
        // its end.
        VendorBridgeManager.checkAvailableVendorBridge(app, list(VendorBridgeType.XIAOMI, VendorBridgeType.HUAWEI,
                VendorBridgeType.SAMSUNG_COMMON, VendorBridgeType.SAMSUNG_INTERNATIONAL, VendorBridgeType.OPPO_COSA,
                VendorBridgeType.VIVO_SOCKET, VendorBridgeType.SOCKET), listener);
        await(listener, "finished");
        // The sleep and looper run let late socket failures land before the exact event list is
        // checked.
        Thread.sleep(100);
        idle();
        // each socket bridge reports its failed connect; only the last link reports the end
        assertEquals(Arrays.asList("fail", "fail", "finished"), listener.events);
        assertEquals(VendorBridgeType.NONE, VendorBridgeManager.getAvailableVendorBridgeType());
    }

    @Test
    public void standardBinderV2ConnectsAndSendsStrategyCheck() throws Exception {
        FakeVendorService service = connectV2();
        // Only the first three events are compared, since later ones may follow.
        assertEquals(Arrays.asList("success STANDARD_BINDER_V2", "STRATEGY_SUPPORT=" + service.strategy, "finished"),
                listener.events.subList(0, 3));
        // Connect order on the service: init, foreground true, registerCallback, then the strategy
        // check.
        assertEquals(Arrays.asList("init", "foreground true", "registerCallback", "update {\"0\":\"0\"}"),
                service.calls.subList(0, 4));
        assertEquals(VendorBridgeType.STANDARD_BINDER_V2, VendorBridgeManager.getAvailableVendorBridgeType());
        // the strategy report was parsed into the support info
        assertTrue(VendorBridgeManager.isSceneSupported(5));
        assertFalse(VendorBridgeManager.isSceneSupported(3));
        assertTrue(VendorBridgeManager.isStrategySupported(VendorStrategy.FPS));
        assertFalse(VendorBridgeManager.isStrategySupported(VendorStrategy.THREAD_TID));
        // a second check while connected returns silently
        VendorBridgeManager.checkAvailableVendorBridge(app, list(VendorBridgeType.SOCKET), listener);
        assertEquals(VendorBridgeType.STANDARD_BINDER_V2, VendorBridgeManager.getAvailableVendorBridgeType());
    }

    @Test
    public void binderBindWithinTheTimeoutFinishesTheCheckOnce() throws Exception {
        connectV2();
        // Waiting 1.2 s and running the looper gives any timeout callback its chance to fire;
        // "finished" must still appear just once.
        Thread.sleep(1200);
        idle();
        assertEquals(1, listener.events.stream().filter("finished"::equals).count());
    }

    @Test
    public void unsupportedBinderServiceIsPassedOver() throws Exception {
        FakeVendorService service = new FakeVendorService(V2_DESCRIPTOR);
        // A supportState of 1 marks the fake unsupported: the check passes over it without
        // registering a callback, and "finished" is the first event.
        service.supportState = 1;
        installService(app, V2_ACTION, service);
        VendorBridgeManager.checkAvailableVendorBridge(app, list(VendorBridgeType.STANDARD_BINDER_V2), listener);
        await(listener, "finished");
        assertEquals("finished", listener.events.get(0));
        assertFalse(service.calls.contains("registerCallback"));
        assertEquals(VendorBridgeType.NONE, VendorBridgeManager.getAvailableVendorBridgeType());
    }

    @Test
    public void gameInfoReachesTheBinderAsJson() throws Exception {
        FakeVendorService service = connectV2();
        service.calls.clear();
        // Trace by GameKey number: SCENE "4" sends {"1":"4"}, FPS and THREAD_TID send
        // {"2":"60","4":"1234"}, the SSP users count sends {"7":"3"}, and the empty map sends
        // nothing.
        VendorBridgeManager.updateGameInfo(GameKey.SCENE, "4");
        HashMap<Integer, String> map = new HashMap<>();
        map.put(GameKey.FPS.getKey(), "60");
        map.put(GameKey.THREAD_TID.getKey(), "1234");
        VendorBridgeManager.updateGameInfo(map);
        VendorBridgeManager.updateGameInfoToSSP(GameKey.USERS_COUNT.getKey(), "3");
        VendorBridgeManager.updateGameInfo(new HashMap<>());
        assertEquals(Arrays.asList("update {\"1\":\"4\"}", "update {\"2\":\"60\",\"4\":\"1234\"}", "update {\"7\":\"3\"}"),
                service.callsBesideChecks());
    }

    @Test
    public void systemDataAnswersFromTheConnectedBridgeOnly() throws Exception {
        // Before any connect: null data, "ERROR" hardware data, and no SSP.
        assertNull(VendorBridgeManager.getSystemData(VendorKey.TEMPERATURE_LEVEL, "p"));
        assertEquals("ERROR", VendorBridgeManager.getSSPHardwareData());
        assertFalse(VendorBridgeManager.isSSPAvailable());
        FakeVendorService service = connectV2();
        // The fake answers "data <key> <default>", here key 4 and default "p".
        assertEquals("data 4 p", VendorBridgeManager.getSystemData(VendorKey.TEMPERATURE_LEVEL, "p"));
        // The strategy string stored at connect is answered under its key.
        assertEquals(service.strategy, VendorBridgeManager.getSystemData(VendorKey.STRATEGY_SUPPORT.getKeyStr(), ""));
        assertNull(VendorBridgeManager.getSystemData("no-such-key", ""));
        assertTrue(VendorBridgeManager.isSSPAvailable());
        // SSP is available, yet this fake still yields "ERROR" for hardware data.
        assertEquals("ERROR", VendorBridgeManager.getSSPHardwareData());
    }

    @Test
    public void vendorEventsReachTheListenerAsVendorKeys() throws Exception {
        FakeVendorService service = connectV2();
        listener.events.clear();
        String token = "com.belmeno.mgpa.vendorsdk.v2_0.ICallBack";
        // thermal maps to TEMPERATURE_LEVEL, low_battery "15" to FREQUENCY_SIGNAL=1 and bss_list
        // to AVAILABLE_BSS_LIST; input adds no report, and the unknown fan is passed raw.
        sendEvent(service.callback, token, "thermal", "3");
        sendEvent(service.callback, token, "low_battery", "15");
        sendEvent(service.callback, token, "bss_list", "a,b");
        sendEvent(service.callback, token, "input", "x");
        sendEvent(service.callback, token, "fan", "on");
        assertEquals(Arrays.asList("TEMPERATURE_LEVEL=3", "FREQUENCY_SIGNAL=1", "AVAILABLE_BSS_LIST=a,b", "raw fan=on"),
                listener.reports());
    }

    @Test
    public void standardBinderV1CallbackAnswersUnderTheV1Token() throws Exception {
        // V1 uses its own descriptor and action, and its callback answers only under the V1 token.
        FakeVendorService service = new FakeVendorService("com.tencent.tgpa.v1_0.ITGPAServer");
        installService(app, "com.tencent.tgpa.SERVER", service);
        VendorBridgeManager.checkAvailableVendorBridge(app, list(VendorBridgeType.STANDARD_BINDER_V1), listener);
        await(listener, "finished");
        assertEquals("success STANDARD_BINDER_V1", listener.events.get(0));
        listener.events.clear();
        sendEvent(service.callback, "com.tencent.tgpa.v1_0.ICallBack", "thermal", "2");
        assertEquals(List.of("TEMPERATURE_LEVEL=2"), listener.reports());
    }

    @Test
    public void binderServiceIsToldForegroundAsActivitiesStartAndStop() throws Exception {
        FakeVendorService service = connectV2();
        service.calls.clear();
        // Trace: each start sends true (two lines), the first stop still leaves one started
        // activity (true), and the second stop sends false.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        second.stop();
        assertEquals(Arrays.asList("foreground true", "foreground true", "foreground true", "foreground false"),
                service.callsBesideChecks());
    }

    @Test
    public void configDataAndProxiesAreKept() {
        VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_PERMISSION_CODE, "perm");
        VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_GAME_FLAGS, "3");
        // Key 9 is neither known key and changes neither getter.
        VendorBridgeManager.setConfigData(9, "ignored");
        assertEquals("perm", ConfigUtil.getVivoPermissionCode());
        assertEquals("3", ConfigUtil.getVivoGameFlags());

        List<String> logged = new ArrayList<>();
        // the host's tools, outside its debug mode
        VendorBridgeManager.setProxyUtils((IVendorBridge.LogTool) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IVendorBridge.LogTool.class}, (p, m, args) -> {
                    if (m.getName().equals("isDebugMode")) {
                        return false;
                    }
                    logged.add(m.getName() + " " + args[0]);
                    return null;
                }), (IVendorBridge.OSTool) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IVendorBridge.OSTool.class}, (p, m, args) -> "VIVO"));
        assertEquals("VIVO", OSUtil.getManufacturer());
        // Each bad check logs one line through the proxy. The call with both a null context and a
        // null list logs only the context error, so the context is checked first and stops the
        // check.
        VendorBridgeManager.checkAvailableVendorBridge(app, new ArrayList<>(), listener);
        VendorBridgeManager.checkAvailableVendorBridge(null, null, listener);
        VendorBridgeManager.checkAvailableVendorBridge(app, null, listener);
        idle();
        // an empty or missing list (or context) gives no callback
        assertTrue(listener.events.isEmpty());
        // debug lines are held back outside the proxy's debug mode
        VendorBridgeManager.updateGameInfo(GameKey.FPS, "60");
        assertEquals(Arrays.asList("print vendor bridge list is null or empty, use local default to check!",
                "error the context for check vendor bridge should not be null!",
                "print vendor bridge list is null or empty, use local default to check!"), logged);
    }
}
