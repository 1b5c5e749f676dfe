/*
 * Checks the diagnostic loggers: TimzLogger formats its arguments and hands the line, prefixed
 * "TIMZ: ", to the listener set with setLogger, while DebugLog passes errors to the Android log
 * and drops verbose lines, which Robolectric's ShadowLog lets the test read back by tag.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** B26: the diagnostic loggers. */
@RunWith(RobolectricTestRunner.class)
public class TimzLoggerTest {

    @Test
    public void timzLinesGoToTheListener() {
        List<String> lines = new ArrayList<>();
        TimzLogger.setLogger(lines::add);
        try {
            TimzLogger.log("%d of %s", 1, "two");
        } finally {
            // The listener is cleared in finally so a failing log call can't leave this test's
            // list registered for later tests.
            TimzLogger.setLogger(null);
        }
        assertEquals(1, lines.size());
        assertEquals("TIMZ: 1 of two", lines.get(0));
    }

    @Test
    public void debugLogWritesErrorsOnly() {
        DebugLog.error("T", "bad");
        DebugLog.verbose("T", "chatty");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        // Only the error arrives under tag "T"; the verbose line never reaches the log.
        assertEquals(1, logs.size());
        assertEquals("bad", logs.get(0).msg);
        assertTrue(TgpaNames.INIT_NAME.equals("tgpa_Init") && TgpaNames.SOCKET_VENDOR_NAME.equals("tgpa_Socket2Vendor"));
    }
}
