/*
 * Checks that MSDKSensitive holds settings back until MSDKPIXInit reports the native library
 * loaded. It then replays them in call order, ahead of other load listeners, and sends later
 * settings straight away. Messages are read back from the MSDKPIXJSBridge log tag and parsed as
 * JSON. The test first asserts that the load has not happened yet.
 */
package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import static org.junit.Assert.*;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MSDKSensitiveTest {

    /** {methodID, message} of each msdkpix-sensitive message (all with seqID ""). */
    private static List<String> sensitive() throws Exception {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MSDKPIXJSBridge")) {
            // DOTALL lets the message span line breaks; group 1 is the bracketed seqID and group 2
            // the JSON body.
            Matcher m = Pattern.compile("to JS \\[(.*?)\\] msdkpix-sensitive (.*)", Pattern.DOTALL).matcher(l.msg);
            if (m.matches()) {
                assertEquals("", m.group(1));
                JSONObject json = new JSONObject(m.group(2));
                // Each entry is the methodID, a space, then the message string, e.g. 2
                // {"couldCollect":false}.
                out.add(json.getString("methodID") + " " + json.getString("message"));
            }
        }
        return out;
    }

    /** J3: settings are queued until the lib loads, replayed in order by a high-priority listener, then sent at once. */
    @Test
    public void settingsQueuedUntilLibLoadedThenSentInOrder() throws Exception {
        assertFalse(MSDKPIXInit.isLoadLibDone());
        List<Integer> sentBeforeNormalListener = new ArrayList<>();
        // The listener records the log size when it runs; had it run before the replay, that size
        // would be smaller than the size after the replay.
        MSDKPIXInit.registerLibLoadListener(() -> sentBeforeNormalListener.add(ShadowLog.getLogsForTag("MSDKPIXJSBridge").size()));

        MSDKSensitive.setCollectSensitiveInfo("{\"imei\":1}");
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        MSDKSensitive.setSensitiveInfo("x");
        assertTrue(sensitive().isEmpty());

        MSDKPIXInit.onLibLoaded();
        List<String> sent = sensitive();
        assertEquals(3, sent.size());
        // The methodIDs 1, 2 and 3 follow the call order, and the collect setting arrives as a
        // JSON string nested inside the message.
        assertEquals(Arrays.asList("1 {\"collectSensitiveInfo\":\"{\\\"imei\\\":1}\"}",
                "2 {\"couldCollect\":false}", "3 {\"jsonInfo\":\"x\"}"), sent);
        // The sensitive replay is high priority: done before the earlier-registered normal listener ran.
        assertEquals(Integer.valueOf(ShadowLog.getLogsForTag("MSDKPIXJSBridge").size()), sentBeforeNormalListener.get(0));

        MSDKSensitive.setSensitiveInfo("y");
        assertEquals(4, sensitive().size());
        // Only the first trigger counts.
        MSDKPIXInit.onLibLoaded();
        assertEquals(4, sensitive().size());
        assertEquals(1, sentBeforeNormalListener.size());
    }
}
