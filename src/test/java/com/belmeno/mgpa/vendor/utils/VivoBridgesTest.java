/*
 * Tests the vivo bridges. They connect through the GameWatch turbo interface and check the
 * commands it sends. They feed pushed messages through the GameWatch binder and check which ones
 * reach the listener. They also map the socket bridge's JSON fields to vendor keys. setUp clears
 * the static bridge state, the GameWatch singletons and the recorded calls, then sets the
 * permission code and game flags that appear in the turbo commands.
 */
package com.belmeno.mgpa.vendor.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.VendorTestSupport;
import com.vivo.gamewatch.common.GameWatchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VivoBridgesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final VendorTestSupport.Listener listener = new VendorTestSupport.Listener();
    private final List<String> events = listener.events;

    @Before
    public void setUp() throws Exception {
        VendorTestSupport.reset();
        // The invoker, the content callback and GameWatchManager's recorded calls are static and
        // outlive a test, so each is cleared here before the next connect.
        GameWatchHelper.GameWatchInvoker.instance = null;
        GameWatchHelper.HelperHolder.INSTANCE.contentCallback = null;
        GameWatchManager.calls.clear();
        VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_PERMISSION_CODE, "perm");
        // The flags value 5 shows up as the third element of the register and update turbo
        // commands asserted below.
        VendorBridgeManager.setConfigData(VendorBridgeManager.CONFIG_KEY_VIVO_GAME_FLAGS, "5");
    }

    private MessageBridge connect() {
        // Offers only VIVO_BINDER, so the available adapter, if one connected, is the vivo bridge
        // cast to MessageBridge.
        VendorBridgeManager.checkAvailableVendorBridge(app, new ArrayList<>(List.of(VendorBridgeType.VIVO_BINDER)), listener);
        return (MessageBridge) VendorBridgeManager.getAvailableVendorBridgeAdapter();
    }

    private static void push(int type, String value) {
        // Builds the parcel the GameWatch binder reads: an int message type, then a Bundle holding
        // the text under "value". The data is then rewound so transact reads it from the start.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(type);
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        bundle.writeToParcel(data, 0);
        data.setDataPosition(0);
        try {
            // assertTrue fails the test if the binder does not handle transaction code 1.
            assertTrue(GameWatchHelper.HelperHolder.INSTANCE.new GameWatchBinder().transact(1, data, reply, 0));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        data.recycle();
        reply.recycle();
    }

    @Test
    public void gameWatchBridgeConnectsAndExecutesTurboCommands() {
        MessageBridge bridge = connect();
        assertNotNull(bridge);
        assertEquals(Arrays.asList("success VIVO_BINDER", "STRATEGY_SUPPORT=2:", "finished"), events);
        // The register call ends with arguments that vary, so only its prefix is checked; the next
        // two calls must follow in exactly this order.
        String register = GameWatchManager.calls.get(0);
        assertTrue(register, register.startsWith("turbo [1, 0, 5, perm, "));
        assertEquals(Arrays.asList("turbo [3, 0, 2, ]", "turbo [2, 0, 5, {\"0\":\"0\"}]"),
                GameWatchManager.calls.subList(1, 3));

        GameWatchManager.calls.clear();
        // updateGameInfo wraps the pair as {"FPS":"60"} in a type 2 command. getSystemData sends
        // type 3 with the key's code 8 and the param "p", and returns the two joined by a colon,
        // "8:p".
        VendorBridgeManager.updateGameInfo(GameKey.FPS, "60");
        assertEquals("8:p", VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, "p"));
        assertEquals(Arrays.asList("turbo [2, 0, 5, {\"FPS\":\"60\"}]", "turbo [3, 0, 8, p]"), GameWatchManager.calls);
        // nothing back gives 0
        assertEquals(0, GameWatchHelper.executeTurbo(9, 0, ""));
    }

    @Test
    public void gameWatchPushesReachTheListener() {
        connect();
        events.clear();
        // Six pushes yield three events; the type 8 push, the empty value and field 7 add nothing
        // to the list.
        push(2, "{\"6\":\"2\"}");
        push(32, "{\"fan\":\"on\"}");
        push(16, "{\"1\":\"uid-9\"}");
        push(8, "{\"4\":\"1\"}");
        push(2, "");
        push(2, "{\"7\":\"41\"}");
        // FREQUENCY_LEVEL is the vivo temperature; DEVICE_TEMP is kept back from the app
        assertEquals(Arrays.asList("TEMPERATURE_LEVEL=2", "raw fan=on", "UNIQUE_ID=uid-9"), events);
        GameWatchManager.calls.clear();
        // The pushed unique id is kept, so getSystemData answers "uid-9" without a new GameWatch
        // call, as the empty call list shows.
        assertEquals("uid-9", VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID, ""));
        assertTrue(GameWatchManager.calls.isEmpty());
    }

    @Test
    public void vivoSocketFieldsMapToVendorKeys() {
        // Drives the socket bridge through onMessage alone, with no connection; setting its
        // listener field is enough to see what it reports.
        VivoSocketBridge bridge = new VivoSocketBridge();
        VendorTestSupport.Listener seen = new VendorTestSupport.Listener();
        bridge.listener = seen;
        bridge.onMessage("{\"7\":\"40\"}");
        bridge.onMessage("{\"6\":\"2\"}");
        bridge.onMessage("{\"10\":\"1\"}");
        bridge.onMessage("{\"4\":\"3\"}");
        bridge.onMessage("{\"SupportFunc\":\"FPS\"}");
        bridge.onMessage("not json");
        // On this path field 7 does arrive as DEVICE_TEMP. An unknown field such as 4 is passed on
        // raw, a message carrying SupportFunc is forwarded whole as STRATEGY_SUPPORT, and text
        // that is not JSON produces no event.
        assertEquals(Arrays.asList("DEVICE_TEMP=40", "TEMPERATURE_LEVEL=2", "FrameInterpolation=1", "raw 4=3",
                "STRATEGY_SUPPORT={\"SupportFunc\":\"FPS\"}"), seen.events);
        assertEquals("perfsdkmon", bridge.getAddress());
    }
}
