package com.syrotro.gcloud.msdk.pelronix.core;

import static org.junit.Assert.*;

import com.syrotro.gcloud.msdk.api.MSDKRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKPlatformTest {

    /** J2: the last observer set before init is told once; one set after init is told at once. */
    @Test
    public void initObserverToldWhenInitCompletes() throws Exception {
        List<String> got = new ArrayList<>();
        MSDKPlatform.setMSDKInitObserver(r -> got.add("first"));
        MSDKPlatform.setMSDKInitObserver(r -> got.add("last " + r.retCode + "/" + r.thirdCode));
        assertTrue(got.isEmpty());

        // Fired by the native core; nothing in Java calls it.
        Method complete = MSDKPlatform.class.getDeclaredMethod("onMSDKInitComplete", MSDKRet.class);
        complete.setAccessible(true);
        complete.invoke(null, new MSDKRet(0, 5));
        assertEquals(Arrays.asList("last 0/5"), got);

        MSDKPlatform.setMSDKInitObserver(r -> got.add("late " + r.retCode + "/" + r.thirdCode));
        assertEquals("late 0/5", got.get(1));
        // A null result keeps the cached one; the late observer was not stored.
        complete.invoke(null, (Object) null);
        assertEquals(Arrays.asList("last 0/5", "late 0/5", "last 0/5"), got);
    }

    /** J9: the core library is asked for by name (no such library on this JVM); the C++ flag goes true once set. */
    @Test
    public void loadSOTriesCoreLibraryAndCppReadyFlag() {
        try {
            NDKHelper.loadSO();
        } catch (UnsatisfiedLinkError e) {
            // PluginUtils failed and the System.loadLibrary fallback too: UnsatisfiedLinkError is no Exception.
            assertTrue(e.getMessage(), e.getMessage().contains("MSDKPIXCore"));
        }
        assertFalse(NDKHelper.isCppReady());
        NDKHelper.setReady();
        assertTrue(NDKHelper.isCppReady());
    }
}
