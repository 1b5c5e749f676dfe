/*
 * Starts the MSDK platform through the GCloud lifecycle hub and follows each event to two places:
 * the registered Java observer, which gets it at once, and the JS bridge log. Events that happen
 * before the native library is reported loaded are held back and sent to JS in order when
 * MSDKPIXInit.onLibLoaded runs; after that, events go straight out. Parameters of each call are
 * cached per method value until removeParams. After the hub's onDestroy, the platform activity is
 * cleared and later events no longer reach the observer.
 */
package com.syrotro.gcloud.msdk.core.lifecycle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.syrotro.gcloud.msdk.WeChatLifeCycleObserver;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J1. Its own sandbox (the instrumented packages): the platform starts once per process and the
 * lib-load trigger fires once. Instrumenting the PluginUtils stand-in makes its System.loadLibrary
 * a no-op, as on a device where libMSDKPIXCore ships.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.gcloud.plugin", "com.syrotro.gcloud.msdk.core.lifecycle"})
public class PluginMSDKLifecycleTest {

    // Keeps only bridge log lines of the form "to JS [...] android-lifecycle ..." and pulls out
    // the digits of their "methodID" field. A line without a numeric methodID would leave its
    // whole message in the list.
    private static List<String> lifecycleIds() {
        List<String> ids = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MSDKPIXJSBridge")) {
            if (l.msg.matches("to JS \\[.*?\\] android-lifecycle .*")) {
                ids.add(l.msg.replaceAll(".*\"methodID\":\"(\\d+)\".*", "$1"));
            }
        }
        return ids;
    }

    // Method values are compared as strings because they are parsed out of log text.
    private static String id(LifeCycleMethod m) {
        return String.valueOf(m.getValue());
    }

    @Test
    public void platformStartsWithGameActivityAndBridgesLifecycleToJs() {
        GCloudAppLifecycle hub = GCloudAppLifecycle.Instance;
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("k", "v");
        ActivityController<Activity> ctl = Robolectric.buildActivity(Activity.class, launch).create();
        Activity activity = ctl.get();

        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(new WeChatLifeCycleObserver());
        // Added before the hub forwards onCreate, so the plugin sees the whole sequence.
        hub.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        hub.onCreate(activity, null);
        ctl.start().resume();

        assertSame(activity, MSDKPlatform.getActivity());
        // INI flags and game id applied: debug lines are written, tagged with MSDK_GAME_ID.
        assertTrue(ShadowLog.getLogsForTag("MSDKPIX").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.startsWith("[1000][] get activity")));
        // The observer got the launch extra "v" through the onCreate bundle.
        assertEquals(Arrays.asList("onCreate v", "onStart", "onResume"), WeChatLifeCycleObserver.events);
        Object cached = MSDKPIXLifeCycleManager.getParameterObject("intent", LifeCycleMethod.onCreate.getValue());
        assertSame(activity.getIntent(), cached);

        hub.onNewIntent(new Intent("again"));
        hub.onActivityResult(7, Activity.RESULT_OK, null);
        hub.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        // requestCode is cached as a long under the onActivityResult method value.
        assertEquals(7L, MSDKPIXLifeCycleManager.getParameterLong("requestCode", LifeCycleMethod.onActivityResult.getValue()));
        // Before the library is loaded, nothing has been sent to JS yet.
        assertTrue(lifecycleIds().isEmpty());

        // Loading flushes the seven held events in order. onCreate is followed by onReceiveIntent,
        // then start and resume, then the three calls made through the hub.
        MSDKPIXInit.onLibLoaded();
        assertEquals(Arrays.asList(id(LifeCycleMethod.onCreate), id(LifeCycleMethod.onReceiveIntent),
                id(LifeCycleMethod.onActivityStarted), id(LifeCycleMethod.onActivityResumed),
                id(LifeCycleMethod.onNewIntent), id(LifeCycleMethod.onActivityResult),
                id(LifeCycleMethod.onRequestPermissionsResult)), lifecycleIds());

        ctl.pause();
        // Pause happens after loading, so it is sent at once as the eighth entry.
        assertEquals(id(LifeCycleMethod.onActivityPaused), lifecycleIds().get(7));
        // Indexes 3 to 6 follow the three events recorded at start-up.
        assertEquals(Arrays.asList("onNewIntent again", "onActivityResult 7 -1",
                "onRequestPermissionsResult 3 p 0", "onPause"),
                WeChatLifeCycleObserver.events.subList(3, 7));

        MSDKPIXLifeCycleManager.removeParams(LifeCycleMethod.onCreate.getValue());
        assertNull(MSDKPIXLifeCycleManager.getParameterObject("intent", LifeCycleMethod.onCreate.getValue()));

        // Any later activity reaches the listeners through the Application callbacks, its extras in the bundle.
        Activity second = Robolectric.buildActivity(Activity.class, new Intent().putExtra("k", "v2")).create().get();
        // Index 7 is the first event after the seven already recorded.
        assertEquals("onCreate v2", WeChatLifeCycleObserver.events.get(7));
        assertSame(second, MSDKPIXLifeCycleManager.getParameterObject("activity", LifeCycleMethod.onActivityCreated.getValue()));

        // From here on no event reaches the observer, so its count stays the same.
        hub.onDestroy();
        assertNull(MSDKPlatform.getActivity());
        int seen = WeChatLifeCycleObserver.events.size();
        ctl.stop().destroy();
        hub.onNewIntent(new Intent("late"));
        assertEquals(seen, WeChatLifeCycleObserver.events.size());
    }
}
