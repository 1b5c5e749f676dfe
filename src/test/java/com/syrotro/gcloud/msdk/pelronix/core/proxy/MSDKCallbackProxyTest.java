/*
 * Builds JDK dynamic proxies over ordinary interfaces, with MSDKCallbackProxy as the handler, and
 * checks what happens on a call. The arguments are kept under the callback name and method, one
 * line naming the method is logged under the MSDKPIXJSBridge tag, and the caller gets a default
 * value. Counting log lines before each call keeps earlier lines out of the checks.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MSDKCallbackProxyTest {

    /** J5: a callback's args are cached under its name, JS is told the method, the caller gets the default. */
    @SuppressWarnings("unchecked")
    @Test
    public void callbackArgsCachedAndJsNotified() {
        Comparator<String> cb = (Comparator<String>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{Comparator.class}, new MSDKCallbackProxy("loginCb", "seq7"));
        // Counting the existing log lines first lets the test reach the new message by index.
        int before = ShadowLog.getLogsForTag("MSDKPIXJSBridge").size();

        // Comparator.compare returns int, so the proxy's default answer is 0.
        assertEquals(0, cb.compare("a", "b"));
        assertEquals("to JS [seq7] loginCb {\"methodName\":\"compare\"}",
                ShadowLog.getLogsForTag("MSDKPIXJSBridge").get(before).msg);
        assertEquals(Arrays.asList("a", "b"), MSDKCallbackProxy.getCallbackArgs("loginCb", "compare"));
        // A called callback with a method never invoked gives null, while a callback name never
        // used gives an empty list.
        assertNull(MSDKCallbackProxy.getCallbackArgs("loginCb", "other"));
        assertTrue(MSDKCallbackProxy.getCallbackArgs("neverCalled", "compare").isEmpty());

        // Object methods are answered locally, without a message.
        assertEquals(System.identityHashCode(cb), cb.hashCode());
        assertTrue(cb.equals(cb));
        assertFalse(cb.equals("x"));
        assertTrue(cb.toString().contains("@"));
        // Only the compare call added a log line.
        assertEquals(before + 1, ShadowLog.getLogsForTag("MSDKPIXJSBridge").size());
    }

    /** Two methods called before JS fetches: each keeps its own arguments. */
    @SuppressWarnings("unchecked")
    @Test
    public void argsOfEachMethodKept() {
        Map<String, String> cb = (Map<String, String>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{Map.class}, new MSDKCallbackProxy("mapCb", "seq8"));
        cb.put("k", "v");
        cb.get("x");
        assertEquals(Arrays.asList("k", "v"), MSDKCallbackProxy.getCallbackArgs("mapCb", "put"));
        assertEquals(Arrays.asList("x"), MSDKCallbackProxy.getCallbackArgs("mapCb", "get"));
    }
}
