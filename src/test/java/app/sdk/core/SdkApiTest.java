/*
 * Checks the SDK's static lifecycle. initSdk returns 0 on a first start, 1 for a null context and
 * 2 when already started. shutdownSdk clears the state so that a later init starts afresh. Nothing
 * is logged until logging is enabled. tearDown shuts the SDK down and disables logging after each
 * test, because all this state is static.
 */
package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    @After
    public void tearDown() {
        SdkApi.shutdownSdk();
        SdkApi.setLogEnabled(false);
    }

    @Test
    public void initStartsOnceAndShutdownStops() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SdkApi.setLogEnabled(true);
        assertEquals(0, SdkApi.initSdk(ctx, "app", "chan", "sec", "key"));
        assertTrue(SdkApi.isInitialized());
        assertTrue(SdkApi.isRunning());
        assertEquals("app", SdkApi.getAppId());
        assertEquals("chan", SdkApi.getChannel());
        // A second init while running returns 2 and keeps the first app id.
        assertEquals(2, SdkApi.initSdk(ctx, "app2", "c", "s", "k"));
        assertEquals("app", SdkApi.getAppId());
        // The init event reaches the SDK log on the worker thread.
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds, because the event is logged on a worker thread.
        while (ShadowLog.getLogsForTag("EventReporter").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("event 2,4", ShadowLog.getLogsForTag("EventReporter").get(0).msg);

        SdkApi.shutdownSdk();
        assertFalse(SdkApi.isInitialized());
        assertFalse(SdkApi.isRunning());
        // After shutdown, a fresh init succeeds again with 0.
        assertEquals(0, SdkApi.initSdk(ctx, "app", "chan", "sec", "key"));
    }

    @Test
    public void nullContextIsRefused() {
        assertEquals(1, SdkApi.initSdk(null, "app", "chan", "sec", "key"));
        assertFalse(SdkApi.isInitialized());
        assertFalse(SdkApi.isRunning());
    }

    @Test
    public void logStaysSilentUntilEnabled() {
        SdkApi.initSdk(RuntimeEnvironment.getApplication(), "a", "c", "s", "k");
        // Logging is off by default, so this start writes nothing under the tag.
        assertTrue(ShadowLog.getLogsForTag("ReportManager").isEmpty());
        SdkApi.setLogEnabled(true);
        // Shutting down and starting again is needed because the start line is logged during init,
        // which must now happen with logging on.
        SdkApi.shutdownSdk();
        SdkApi.initSdk(RuntimeEnvironment.getApplication(), "a", "c", "s", "k");
        assertEquals("report channel started", ShadowLog.getLogsForTag("ReportManager").get(0).msg);
    }
}
