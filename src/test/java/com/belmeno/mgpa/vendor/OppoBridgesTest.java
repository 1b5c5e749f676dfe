/*
 * Tests two vendor bridge types over in-process binders. FakeCosa answers the ICosaGameSdkService
 * calls and is bound by component name, while the VendorBridgeType.OPPO path uses a proxy
 * IOIfaceService registered with ShadowServiceManager. Each test runs checkAvailableVendorBridge
 * and waits for the listener's "finished" event. It then sends game data, and also vendor events
 * written into Parcels under the callback's interface token with transaction code 1. The shared
 * Listener records each callback as a string such as "TEMPERATURE_LEVEL=2".
 */
package com.belmeno.mgpa.vendor;

import static com.belmeno.mgpa.vendor.VendorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.belmeno.mgpa.vendor.utils.ICosaGameSdkService;
import com.belmeno.mgpa.vendor.utils.IOIfaceService;
import com.belmeno.mgpa.vendor.utils.OifaceServiceClient;
import com.belmeno.mgpa.vendor.utils.OppoOifaceBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class OppoBridgesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();

    /** Oppo's COSA game service, in process. */
    static final class FakeCosa implements ICosaGameSdkService {
        /**
         * Records release, registerCallback and each update's JSON in the order the bridge calls
         * them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final Binder binder = new Binder();
        /**
         * The binder the bridge registers; the test sends vendor events through it.
         */
        IBinder callback;

        FakeCosa() {
            // Attaching the interface under the descriptor makes queryLocalInterface on this
            // binder return the fake itself, so the bridge calls it directly instead of through a
            // proxy.
            binder.attachInterface(this, "com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
        }

        @Override
        public String getSdkState() {
            // IsSupport 1 lets the bridge accept the service; SupportScene "4" is what makes
            // isSceneSupported(4) true.
            return "{\"IsSupport\":1,\"SupportScene\":\"4\"}";
        }

        @Override
        public String getVersion() {
            return "3";
        }

        @Override
        public void release() {
            calls.add("release");
        }

        @Override
        public boolean registerCallback(IBinder cb) {
            calls.add("registerCallback");
            callback = cb;
            return true;
        }

        @Override
        public String queryInfo(String query) {
            // Echoing the query lets the test see the JSON the bridge built, e.g.
            // getSystemData(TEMPERATURE_LEVEL, "p") sends {"4":"p"}.
            return "answer " + query;
        }

        @Override
        public boolean updateGameInfo(String info) {
            calls.add("update " + info);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the manager's static state so a bridge connected in one test doesn't carry into
        // the next.
        reset();
    }

    private static void event(IBinder target, String token, String content) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(token);
        data.writeString(content);
        // Rewinds so the receiving stub reads the interface token and then the string from the
        // start.
        data.setDataPosition(0);
        // transact returns true only when the stub handled code 1.
        assertTrue(target.transact(1, data, reply, 0));
        data.recycle();
        reply.recycle();
    }

    @Test
    public void cosaServiceConnectsTakesGameDataAndDeliversEvents() throws Exception {
        FakeCosa cosa = new FakeCosa();
        // Robolectric answers a bind to this component with the fake's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.oplus.cosa", "com.oplus.cosa.gamemanagersdk.CosaGameSdkService"), cosa.binder);
        VendorBridgeManager.checkAvailableVendorBridge(app, new ArrayList<>(List.of(VendorBridgeType.OPPO_COSA)), listener);
        await(listener, "finished");
        assertEquals(Arrays.asList("success OPPO_COSA", "STRATEGY_SUPPORT=" + cosa.getSdkState(), "finished"), listener.events);
        // On connecting, the bridge registers its callback, calls release, then sends the strategy
        // check {"0":"0"}.
        assertEquals(Arrays.asList("registerCallback", "release", "update {\"0\":\"0\"}"), cosa.calls);
        assertTrue(VendorBridgeManager.isSceneSupported(4));

        // COSA takes JSON text values; the common format keeps FPS and SCENE bare
        cosa.calls.clear();
        VendorBridgeManager.updateGameInfo(GameKey.FPS, "60");
        HashMap<Integer, String> map = new HashMap<>();
        map.put(GameKey.SCENE.getKey(), "4");
        map.put(GameKey.USERS_COUNT.getKey(), "10");
        VendorBridgeManager.updateGameInfoToSSP(map);
        assertEquals(Arrays.asList("update {\"FPS\":\"60\"}", "update {\"SCENE\":4,\"USERS_COUNT\":\"10\"}"), cosa.calls);
        assertEquals("answer {\"4\":\"p\"}", VendorBridgeManager.getSystemData(VendorKey.TEMPERATURE_LEVEL, "p"));
        assertTrue(VendorBridgeManager.isSSPAvailable());

        listener.events.clear();
        String token = "com.oplus.cosa.gamemanagersdk.ICosaSdkCallback";
        // Trace: cpuLevel "2" becomes TEMPERATURE_LEVEL=2, key "21" becomes STA_STATUS, key "5"
        // becomes FREQUENCY_SIGNAL, and the unknown "mode" field is passed on raw.
        event(cosa.callback, token, "{\"cpuLevel\":\"2\"}");
        event(cosa.callback, token, "{\"21\":\"up\"}");
        event(cosa.callback, token, "{\"5\":\"1\",\"mode\":\"x\"}");
        assertEquals(Arrays.asList("TEMPERATURE_LEVEL=2", "STA_STATUS=up", "FREQUENCY_SIGNAL=1", "raw mode=x"), listener.events);
    }

    @Test
    public void oifaceServiceConnectsAndDeliversEvents() throws Exception {
        // any answering service: its calls go through Robolectric's binder
        ShadowServiceManager.addBinderService("oiface", IOIfaceService.class, (IOIfaceService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IOIfaceService.class}, (proxy, method, args) -> null));
        VendorBridgeManager.checkAvailableVendorBridge(app, new ArrayList<>(List.of(VendorBridgeType.OPPO)), listener);
        await(listener, "finished");
        assertEquals("success OPPO", listener.events.get(0));
        // The cast reaches the bridge's oiface client and the notifier stub it registered.
        OppoOifaceBridge bridge = (OppoOifaceBridge) VendorBridgeManager.getAvailableVendorBridgeAdapter();
        // the Wi-Fi keys are not asked of oiface
        assertNull(VendorBridgeManager.getSystemData(VendorKey.SUPPORT_DUAL_WIFI, ""));

        listener.events.clear();
        // Events go to the notifier binder the client handed to the service.
        IBinder notifier = ((OifaceServiceClient) bridge.oifaceClient.service).callbackStub;
        event(notifier, "com.oppo.oiface.IOIfaceNotifier", "{\"cpuLevel\":\"1\"}");
        // A report carrying IsSupport is passed on whole as STRATEGY_SUPPORT.
        event(notifier, "com.oppo.oiface.IOIfaceNotifier", "{\"IsSupport\":0}");
        assertEquals(Arrays.asList("TEMPERATURE_LEVEL=1", "STRATEGY_SUPPORT={\"IsSupport\":0}"), listener.events);
    }
}
