/*
 * Tests PxEmbedMgr's start-up and shutdown, its frame ticks, views, fonts, clipboard and meta VM,
 * and reads the results from the static counters, maps and log lines of PxEmbedNative. The main
 * looper does not run on its own, so idle runs posted work and idleFor moves its clock forward to
 * count timed ticks. Many calls are allowed only on the thread that called StartUp; offThread and
 * a single-thread executor check what they return anywhere else. tearDown shuts the engine down,
 * so each test starts from a stopped engine.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PxEmbedMgrTest {
    /**
     * A new activity, taken through its lifecycle, for each test; it is the context passed to
     * PxEmbedMgr.
     */
    private Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // ShutDown on a stopped engine returns -3, so it is called only if the test left the
        // engine running; idle then runs any work that shutdown posted.
        if (PxEmbedMgr.IsStartUp()) {
            PxEmbedMgr.ShutDown();
        }
        idle();
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The input and VM messages the engine logged in this test, in order. */
    static List<String> nativeCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PxEmbedNative")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Moves the main looper clock ahead and runs what falls due; at a 50 ms interval, 500 ms gives
     * 10 ticks.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs call on a new thread and waits for it; out[0] holds the result or the thrown exception.
     * The return value is always 0.
     */
    static int offThread(java.util.concurrent.Callable<Object> call, Object[] out) throws Exception {
        Thread t = new Thread(() -> {
            try {
                out[0] = call.call();
            } catch (Exception e) {
                out[0] = e;
            }
        });
        t.start();
        t.join();
        return 0;
    }

    /**
     * Collects only the direct children of the content view that are PxViews.
     */
    private static List<PxView> pxViews(Activity act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        List<PxView> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PxView) {
                views.add((PxView) content.getChildAt(i));
            }
        }
        return views;
    }

    // F4
    @Test
    public void mainThreadStartUpTicksAtTheIntervalAndShutDownStopsIt() throws Exception {
        // Version is empty while the engine is stopped, and empty again after shutdown.
        assertEquals("", PxEmbedMgr.Version());
        int threadInits = PxEmbedNative.sThreadInits;
        PxEmbedMgr.MainThreadStartUp(act, 50);
        idle();
        assertTrue(PxEmbedMgr.IsStartUp());
        // Start-up adds one to the thread-init count, and shutdown takes it off again.
        assertEquals(threadInits + 1, PxEmbedNative.sThreadInits);
        assertTrue(new File(act.getCacheDir(), "pelronix").isDirectory());
        assertEquals(PxEmbedMgr.GetCachePath(), new File(act.getCacheDir(), "pelronix").getAbsolutePath());
        assertNotEquals("", PxEmbedMgr.Version());
        assertSame(act, PxEmbedMgr.GetMainContext());

        int ticks = PxEmbedNative.sMainFrameTicks;
        idleFor(500);
        // 500 ms at a 50 ms interval gives exactly 10 ticks.
        assertEquals(ticks + 10, PxEmbedNative.sMainFrameTicks);

        int[] ran = new int[1];
        // A queued runnable does not run at once; it runs once within the next 50 ms and never
        // again.
        PxEmbedMgr.runOnUiThread(() -> ran[0]++);
        assertEquals(0, ran[0]);
        idleFor(50);
        assertEquals(1, ran[0]);
        idleFor(100);
        assertEquals(1, ran[0]);

        PxEmbedMgr.MainThreadShutDown();
        idle();
        assertFalse(PxEmbedMgr.IsStartUp());
        assertEquals(threadInits, PxEmbedNative.sThreadInits);
        ticks = PxEmbedNative.sMainFrameTicks;
        idleFor(500);
        assertEquals(ticks, PxEmbedNative.sMainFrameTicks);
        assertEquals("", PxEmbedMgr.Version());
    }

    @Test
    public void aQueuedRunnableMayQueueFollowUpWork() {
        PxEmbedMgr.StartUp(act, 20);
        int[] ran = new int[1];
        // Work queued from inside a queued runnable also runs, within 100 ms at a 20 ms interval.
        PxEmbedMgr.runOnUiThread(() -> PxEmbedMgr.runOnUiThread(() -> ran[0]++));
        idleFor(100);
        assertEquals(1, ran[0]);
    }

    @Test
    public void startAndShutDownRules() throws Exception {
        assertEquals(-3, PxEmbedMgr.ShutDown());
        assertEquals(0, PxEmbedMgr.StartUp(act, 20));
        assertTrue(PxEmbedMgr.IsSafeThread());
        // A second StartUp returns 0 but keeps the 20 ms interval: 100 ms still gives 6 ticks, far
        // more than a 1000 ms interval would.
        assertEquals(0, PxEmbedMgr.StartUp(act, 1000));
        int ticks = PxEmbedNative.sMainFrameTicks;
        idleFor(100);
        assertEquals(ticks + 6, PxEmbedNative.sMainFrameTicks);

        Object[] out = new Object[1];
        // ShutDown from another thread returns -2, and IsSafeThread is false there; the engine
        // stays up.
        offThread(() -> PxEmbedMgr.ShutDown(), out);
        assertEquals(-2, out[0]);
        offThread(() -> PxEmbedMgr.IsSafeThread(), out);
        assertEquals(false, out[0]);
        assertTrue(PxEmbedMgr.IsStartUp());
        assertEquals(0, PxEmbedMgr.ShutDown());
        assertNull(PxEmbedMgr.GetMainContext());
    }

    @Test
    public void startUpOffTheMainThreadLeavesFrameTickToThatThread() throws Exception {
        // A single-thread executor, so every submitted call runs on the thread that started the
        // engine.
        ExecutorService engine = Executors.newSingleThreadExecutor();
        try {
            assertEquals(0, (int) engine.submit(() -> PxEmbedMgr.StartUp(act, 20)).get());
            int main = PxEmbedNative.sMainFrameTicks;
            idle();
            assertFalse(PxEmbedMgr.IsSafeThread());
            int ui = PxEmbedNative.sMainUIFrameTicks;
            // UI frame ticks run on the main looper at the start-up interval: 100 ms at 20 ms
            // gives 5.
            idleFor(100);
            assertEquals(ui + 5, PxEmbedNative.sMainUIFrameTicks);
            // FrameTick from the main thread is ignored; from the start-up thread it adds one main
            // tick.
            PxEmbedMgr.FrameTick();
            assertEquals(main, PxEmbedNative.sMainFrameTicks);
            engine.submit(PxEmbedMgr::FrameTick).get();
            assertEquals(main + 1, PxEmbedNative.sMainFrameTicks);
            ViewGroup content = act.findViewById(android.R.id.content);
            // Starting off the main thread adds a PxInputEditText as the last child of the content
            // view.
            assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof PxInputEditText);
            // Only the start-up thread may shut down: -2 here, and 0 from the executor.
            assertEquals(-2, PxEmbedMgr.ShutDown());
            assertEquals(0, (int) engine.submit(() -> PxEmbedMgr.ShutDown()).get());
        } finally {
            engine.shutdown();
        }
    }

    @Test
    public void engineFileLoadsComeFromTheAssetsAndRefuseHttp() throws Exception {
        assertEquals(0, PxEmbedMgr.StartUp(act, 20));
        byte[] expected;
        try (InputStream in = act.getAssets().open("metaJs/applet_loader_entrance")) {
            expected = in.readAllBytes();
        }
        assertTrue(expected.length > 0);
        assertArrayEquals(expected, PxEmbedNative.LoadFile(0, "asset://metaJs/applet_loader_entrance", 0));
        assertArrayEquals(expected, PxEmbedNative.LoadFile(0, "metaJs/applet_loader_entrance", 1));
        // http urls, a path of over 2048 characters and a missing asset all return null.
        assertNull(PxEmbedNative.LoadFile(0, "http://127.0.0.1/metaJs/applet_loader_entrance", 0));
        assertNull(PxEmbedNative.LoadFile(0, "asset://metaJs/" + "x".repeat(2048), 0));
        assertNull(PxEmbedNative.LoadFile(0, "asset://none/such", 0));
    }

    // F5
    @Test
    public void pxViewIsPlacedOverTheGameUiReplacedAndDeleted() {
        // Before StartUp, a create request adds no view.
        PxEmbedMgr.MainThreadCreatePxViewToMainUI(act, 10, 20, 300, 200, true, false, "https://x");
        idle();
        assertEquals(0, pxViews(act).size());

        PxEmbedMgr.StartUp(act, 20);
        PxEmbedMgr.MainThreadCreatePxViewToMainUI(act, 10, 20, 300, 200, true, false, "asset://metaJs/applet_loader_entrance");
        idle();
        List<PxView> views = pxViews(act);
        assertEquals(1, views.size());
        // The view is placed by margins from the first two arguments and sized by the next two:
        // 10, 20, 300, 200.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(300, lp.width);
        assertEquals(200, lp.height);
        assertEquals(1, PxEmbedNative.sViews.size());
        PxEmbedNative.PxNativeView nv = PxEmbedNative.sViews.values().iterator().next();
        // The two booleans become bNativeView and bCoreAsync, and the asset url's content is
        // loaded into data.
        assertTrue(nv.bNativeView);
        assertFalse(nv.bCoreAsync);
        assertEquals("asset://metaJs/applet_loader_entrance", nv.strUrl);
        assertTrue(nv.data.length > 0);

        // A second create replaces the view: there is still one, but a different instance, and its
        // https url leaves data null.
        PxEmbedMgr.MainThreadCreatePxViewToMainUI(act, 0, 0, 50, 60, false, true, "https://y");
        idle();
        List<PxView> again = pxViews(act);
        assertEquals(1, again.size());
        assertNotEquals(views.get(0), again.get(0));
        assertEquals(1, PxEmbedNative.sViews.size());
        nv = PxEmbedNative.sViews.values().iterator().next();
        assertEquals("https://y", nv.strUrl);
        assertNull(nv.data);

        // Deleting removes both the view and its native entry.
        PxEmbedMgr.MainThreadDeletePxViewToMainUI(act);
        idle();
        assertEquals(0, pxViews(act).size());
        assertEquals(0, PxEmbedNative.sViews.size());
    }

    // F6
    @Test
    public void fontsAreRegisteredAndDefaultsMirroredOnTheStartUpThread() throws Exception {
        PxEmbedMgr.StartUp(act, 20);
        assertEquals("default", PxEmbedMgr.GetDefaultFont());
        assertEquals(16, PxEmbedMgr.GetDefaultFontSize());

        // A font added by path is registered and keeps its path.
        assertEquals(0, PxEmbedMgr.AddFontByPath("f", "/p", false));
        assertTrue(PxEmbedMgr.HasCustomFont("f"));
        assertEquals("/p", PxEmbedMgr.GetCustomFontPath("f"));
        // A font added from a buffer returns 0 but does not show up in HasCustomFont, and the
        // native default path stays empty until SetDefaultFont.
        assertEquals(0, PxEmbedMgr.AddFontByBuffer("b", new byte[] {1, 2}));
        assertFalse(PxEmbedMgr.HasCustomFont("b"));
        assertEquals("", PxEmbedMgr.GetNativeDefaultFontPath());

        // Setting the default font and size also updates the native default path and PxCanvasMgr.
        assertEquals(0, PxEmbedMgr.SetDefaultFont("f"));
        assertEquals("/p", PxEmbedMgr.GetNativeDefaultFontPath());
        assertEquals("f", PxEmbedMgr.GetDefaultFont());
        assertEquals("f", PxCanvasMgr.Ptr().DefaultFontName());
        assertEquals(0, PxEmbedMgr.SetDefaultFontSize(24));
        assertEquals(24, PxEmbedMgr.GetDefaultFontSize());
        assertEquals(24, PxCanvasMgr.Ptr().DefaultFontSize());

        // Off the start-up thread the setters return -2 and the getters return "" and 0; neither
        // "g" nor the default changes.
        Object[] out = new Object[1];
        offThread(() -> PxEmbedMgr.AddFontByPath("g", "/q", false), out);
        assertEquals(-2, out[0]);
        offThread(() -> PxEmbedMgr.AddFontByBuffer("g", new byte[1]), out);
        assertEquals(-2, out[0]);
        offThread(() -> PxEmbedMgr.SetDefaultFont("g"), out);
        assertEquals(-2, out[0]);
        offThread(() -> PxEmbedMgr.SetDefaultFontSize(8), out);
        assertEquals(-2, out[0]);
        offThread(() -> PxEmbedMgr.GetDefaultFont(), out);
        assertEquals("", out[0]);
        offThread(() -> PxEmbedMgr.GetDefaultFontSize(), out);
        assertEquals(0, out[0]);
        assertFalse(PxEmbedMgr.HasCustomFont("g"));
        assertEquals("f", PxEmbedMgr.GetDefaultFont());

        PxEmbedMgr.ShutDown();
        // Shutdown drops the registered custom fonts.
        assertFalse(PxEmbedMgr.HasCustomFont("f"));
    }

    // F7
    @Test
    public void clipboardHoldsPlainText() {
        PxEmbedMgr.StartUp(act, 20);
        // The clipboard reads as empty before anything is set.
        assertEquals("", PxEmbedMgr.GetClipboard());
        PxEmbedMgr.SetClipboard("abc");
        assertEquals("abc", PxEmbedMgr.GetClipboard());
    }

    // F8
    @Test
    public void metaVmLoadsItsEntryScriptAndCarriesHotUpdates() {
        // HotUpdate returns null while the engine is stopped.
        assertNull(PxEmbedMgr.HotUpdate("p", 1000));
        PxEmbedMgr.StartUp(act, 20);
        // The first getMetaVM creates the VM, and later calls return the same instance.
        PxVm vm = PxEmbedMgr.getMetaVM(null);
        assertTrue(vm != null && vm.VmId() > 0);
        assertSame(vm, PxEmbedMgr.getMetaVM(null));
        // Creation sends the VM a "ready 5000" message, and its entry script is stored in sVms.
        assertTrue(nativeCalls().contains("VmSendMessage " + vm.VmId() + " ready 5000"));
        assertTrue(PxEmbedNative.sVms.get(vm.VmId()).length > 0);

        // HotUpdate returns "" once started and forwards its arguments as the last VmSendMessage.
        assertEquals("", PxEmbedMgr.HotUpdate("p", 1000));
        List<String> calls = nativeCalls();
        assertEquals("VmSendMessage " + vm.VmId() + " p 1000", calls.get(calls.size() - 1));

        PxEmbedMgr.ShutDown();
        // Shutdown drops every VM.
        assertTrue(PxEmbedNative.sVms.isEmpty());
    }

    @Test
    public void metaVmWithoutItsScriptIsDropped() {
        // not started: the engine has no host listener, so the entry script cannot be loaded
        assertNull(PxEmbedMgr.getMetaVM(null));
        assertTrue(PxEmbedNative.sVms.isEmpty());
    }
}
