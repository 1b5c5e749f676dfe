/*
 * Tests AndroidLogNode.println, which writes to android.util.Log. It drops ASSERT messages, splits
 * messages longer than 4000 characters, appends a throwable's stack trace, and cuts long tags on
 * API levels below 24. ShadowLog captures output per tag, and setUp clears it so each test sees
 * only its own lines.
 */
package com.tencent.gcloud.httpdns.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidLogNodeTest {

    private final AndroidLogNode node = new AndroidLogNode();

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    private static String repeat(char c, int n) {
        char[] a = new char[n];
        Arrays.fill(a, c);
        return new String(a);
    }

    /**
     * Collects the length of each captured line for the tag, in the order they were logged.
     */
    private static List<Integer> lengths(String tag) {
        List<Integer> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg.length());
        }
        return out;
    }

    // F20: levels, 4000-character split of a long line
    @Test
    public void printsStandardLevelsAndSplitsLongLines() {
        // This ASSERT message never appears, which is why the first captured entry is "short".
        node.println(Log.ASSERT, "T", "dropped", null);
        node.println(Log.INFO, "T", "short", null);
        node.println(Log.ERROR, "T", repeat('x', 9000), null);
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("T");
        assertEquals("short", items.get(0).msg);
        assertEquals(Log.INFO, items.get(0).type);
        assertEquals(Log.ERROR, items.get(1).type);
        // The leading 5 is "short". The 9000-character line is split into 4000 + 4000 + 1000.
        assertEquals(Arrays.asList(5, 4000, 4000, 1000), lengths("T"));
    }

    @Test
    public void longMessageSplitsAtNewlinesAndAppendsStackTrace() {
        // The text is 3000 + 1 + 1500 + 2 + 1 = 4504 characters, so it must be split, and the cuts
        // fall at its newlines. This gives lines of 3000, 1500, an empty line and 1.
        node.println(Log.WARN, "M", repeat('a', 3000) + "\n" + repeat('b', 1500) + "\n\nc", null);
        assertEquals(Arrays.asList(3000, 1500, 0, 1), lengths("M"));

        node.println(Log.DEBUG, "S", "failed", new IllegalStateException("why"));
        String msg = ShadowLog.getLogsForTag("S").get(0).msg;
        // The stack trace follows the message after a newline, starting with the exception's class
        // and message.
        assertTrue(msg, msg.startsWith("failed\njava.lang.IllegalStateException: why"));
    }

    @Test
    public void longTagIsCutOnlyBeforeApi24() {
        String tag = repeat('t', 30);
        node.println(Log.INFO, tag, "new", null);
        // At the default Robolectric API level, the 30-character tag is kept whole.
        assertEquals(1, ShadowLog.getLogsForTag(tag).size());
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is forced to 23 and restored in finally, so later tests still see the real
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            node.println(Log.INFO, tag, "old", null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 24, the tag is cut to its first 23 characters.
        assertEquals("old", ShadowLog.getLogsForTag(repeat('t', 23)).get(0).msg);
    }
}
