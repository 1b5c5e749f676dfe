/*
 * Runs a list of FuncUtils call descriptions on a new thread and then on the UI thread of a
 * Robolectric activity. It checks that results stored under names feed later calls, both as
 * receiver and as arguments. The static record method is the last call of each chain; it writes
 * the two values and the thread name into a list the test reads. The activity set through
 * MSDKPlatform.setActivityCur gives the UI thread.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import static org.junit.Assert.*;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKHandleObject;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKObjectFunction;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKRealObject;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKStaticFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FuncUtilsTest {
    /**
     * A CopyOnWriteArrayList, because the chain's thread appends while the test thread reads.
     */
    static final List<String> recorded = new CopyOnWriteArrayList<>();

    public static void record(String s, int n) {
        recorded.add(s + ":" + n + ":" + Thread.currentThread().getName());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ArrayList args(Object... a) {
        return new ArrayList(Arrays.asList(a));
    }

    /** valueOf(12345) -> "s"; broken calls skipped; "s".length() on the handle -> "n"; record(s, n). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ArrayList chain() {
        return args(
                new MSDKStaticFunction("java.lang.String", "valueOf", args(new MSDKRealObject("int", 12345)), "s"),
                new MSDKStaticFunction("java.lang.String", "noSuchMethod", args(), "x"),
                new MSDKStaticFunction("no.such.Clazz", "f", args(), "y"),
                new MSDKObjectFunction(new MSDKHandleObject("s"), "length", args(), "n"),
                new MSDKObjectFunction(new MSDKHandleObject("missing"), "length", args(), "z"),
                new MSDKStaticFunction(FuncUtilsTest.class.getName(), "record",
                        args(new MSDKHandleObject("s"), new MSDKHandleObject("n")), null));
    }

    /** J4: chains run on a new thread and on the UI thread, stored results serving as receiver and arguments. */
    @Test
    public void callChainsUseStoredResults() throws Exception {
        recorded.clear();
        FuncUtils.runOnNewThread(chain());
        // Waits up to five seconds for the new thread to record.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (recorded.isEmpty() && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        assertEquals(1, recorded.size());
        String main = Thread.currentThread().getName();
        assertTrue(recorded.get(0).startsWith("12345:5:"));
        // The thread name differs from the test thread's, so the chain did not run on the caller.
        assertNotEquals("12345:5:" + main, recorded.get(0));

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.setActivityCur(a);
        // Under Robolectric the test runs on the main looper thread, so the UI-thread chain has
        // already recorded, under the test's thread name, by the next assertion.
        FuncUtils.runOnUiThread(chain());
        MSDKPlatform.setActivityCur(null);
        assertEquals("12345:5:" + main, recorded.get(1));
    }
}
