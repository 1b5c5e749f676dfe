package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import static org.junit.Assert.*;

import com.syrotro.gcloud.msdk.pelronix.core.jni.MSDKPIXJSBridge;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKSensitiveTest {

    /** {methodID, message} of each msdkpix-sensitive message (all with seqID ""). */
    private static List<String> sensitive() throws Exception {
        List<String> out = new ArrayList<>();
        for (String[] m : MSDKPIXJSBridge.getReceived()) {
            if (m[1].equals("msdkpix-sensitive")) {
                assertEquals("", m[0]);
                JSONObject json = new JSONObject(m[2]);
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
        MSDKPIXInit.registerLibLoadListener(() -> sentBeforeNormalListener.add(MSDKPIXJSBridge.getReceived().size()));

        MSDKSensitive.setCollectSensitiveInfo("{\"imei\":1}");
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        MSDKSensitive.setSensitiveInfo("x");
        assertTrue(sensitive().isEmpty());

        MSDKPIXInit.onLibLoaded();
        List<String> sent = sensitive();
        assertEquals(3, sent.size());
        assertEquals(Arrays.asList("1 {\"collectSensitiveInfo\":\"{\\\"imei\\\":1}\"}",
                "2 {\"couldCollect\":false}", "3 {\"jsonInfo\":\"x\"}"), sent);
        // The sensitive replay is high priority: done before the earlier-registered normal listener ran.
        assertEquals(Integer.valueOf(MSDKPIXJSBridge.getReceived().size()), sentBeforeNormalListener.get(0));

        MSDKSensitive.setSensitiveInfo("y");
        assertEquals(4, sensitive().size());
        // Only the first trigger counts.
        MSDKPIXInit.onLibLoaded();
        assertEquals(4, sensitive().size());
        assertEquals(1, sentBeforeNormalListener.size());
    }
}
