/*
 * Checks that MSDKModules creates a channel object from a class name and returns the same instance
 * on later calls. It also checks that the other two names give null; one of them,
 * java.lang.Object, does not implement the requested ILifeCycle.
 */
package com.syrotro.gcloud.msdk.tools;

import static org.junit.Assert.*;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSDKModulesTest {

    @Test
    public void channelInstanceByNameOnceAndOnlyOfTheAskedType() {
        MSDKModules modules = MSDKModules.getInstance();
        ILifeCycle a = modules.getChannelInstance(ILifeCycle.class, "com.syrotro.gcloud.msdk.WeChatLifeCycleObserver");
        assertNotNull(a);
        assertSame(a, modules.getChannelInstance(ILifeCycle.class, "com.syrotro.gcloud.msdk.WeChatLifeCycleObserver"));
        assertNull(modules.getChannelInstance(ILifeCycle.class, "com.syrotro.gcloud.msdk.LifeCycleObserver"));
        assertNull(modules.getChannelInstance(ILifeCycle.class, "java.lang.Object"));
    }
}
