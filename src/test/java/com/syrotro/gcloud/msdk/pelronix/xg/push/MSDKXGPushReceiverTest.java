/*
 * Checks that the push receiver holds callbacks that arrive while no handler is registered,
 * replays them to a handler in arrival order once one is set, and forwards later callbacks
 * directly. A dynamic proxy stands in for the handler interface: it asserts that each call gets
 * the same Context first, and it records the method name with the remaining arguments. The handler
 * is set on the class, so the test clears it at both start and end to keep other tests in the same
 * sandbox unaffected.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKXGPushReceiverTest {

    /** J11: callbacks cached without a handler, replayed in order once one is set, then forwarded at once. */
    @Test
    public void callbacksCachedThenReplayedThenForwarded() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // Each recorded entry is the method name plus a list of the arguments after the Context;
        // for example, onSetTagResult(ctx, 0, "tag") becomes "onSetTagResult[0, tag]". Returning
        // null suits the void callbacks.
        IMSDKXGPushReceiverInterface handler = (IMSDKXGPushReceiverInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IMSDKXGPushReceiverInterface.class}, (p, m, a) -> {
                    assertSame(ctx, a[0]);
                    calls.add(m.getName() + Arrays.asList(a).subList(1, a.length));
                    return null;
                });
        XGPushTextMessage text = new XGPushTextMessage();
        MSDKXGPushReceiver receiver = new MSDKXGPushReceiver();

        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        receiver.onSetTagResult(ctx, 0, "tag");
        receiver.onQueryTagsResult(ctx, 1, "tags", "query");
        receiver.onTextMessage(ctx, text);
        receiver.onUnregisterResult(ctx, 2);
        assertTrue(calls.isEmpty());

        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(handler);
        assertEquals(Arrays.asList("onSetTagResult[0, tag]", "onQueryTagsResult[1, tags, query]",
                "onTextMessage[" + text + "]", "onUnregisterResult[2]"), calls);

        receiver.onDeleteAccountResult(ctx, 0, "acc");
        assertEquals("onDeleteAccountResult[0, acc]", calls.get(4));
        // The cache was emptied by the replay: a second handler gets nothing old.
        calls.clear();
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(handler);
        assertTrue(calls.isEmpty());
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
    }
}
