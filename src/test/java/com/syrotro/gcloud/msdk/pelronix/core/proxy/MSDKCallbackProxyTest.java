package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import static org.junit.Assert.*;

import com.syrotro.gcloud.msdk.pelronix.core.jni.MSDKPIXJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class MSDKCallbackProxyTest {

    /** J5: a callback's args are cached under its name, JS is told the method, the caller gets the default. */
    @SuppressWarnings("unchecked")
    @Test
    public void callbackArgsCachedAndJsNotified() {
        Comparator<String> cb = (Comparator<String>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{Comparator.class}, new MSDKCallbackProxy("loginCb", "seq7"));
        int before = MSDKPIXJSBridge.getReceived().size();

        assertEquals(0, cb.compare("a", "b"));
        String[] msg = MSDKPIXJSBridge.getReceived().get(before);
        assertArrayEquals(new String[]{"seq7", "loginCb", "{\"methodName\":\"compare\"}"}, msg);
        assertEquals(Arrays.asList("a", "b"), MSDKCallbackProxy.getCallbackArgs("loginCb", "compare"));
        assertNull(MSDKCallbackProxy.getCallbackArgs("loginCb", "other"));
        assertTrue(MSDKCallbackProxy.getCallbackArgs("neverCalled", "compare").isEmpty());

        // Object methods are answered locally, without a message.
        assertEquals(System.identityHashCode(cb), cb.hashCode());
        assertTrue(cb.equals(cb));
        assertFalse(cb.equals("x"));
        assertTrue(cb.toString().contains("@"));
        assertEquals(before + 1, MSDKPIXJSBridge.getReceived().size());
    }
}
