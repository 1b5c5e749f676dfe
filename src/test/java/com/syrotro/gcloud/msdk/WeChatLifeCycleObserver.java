/*
 * Appends one string per lifecycle callback to a static list, so a test can check which events
 * arrived and in what order. onCreate records the bundle's "k" entry or null, and the other
 * callbacks record their action, codes or first permission.
 */
package com.syrotro.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test observer that PluginMSDKLifecycleTest registers with the lifecycle dispatcher: records the events it gets. */
public class WeChatLifeCycleObserver implements ILifeCycle {
    /**
     * Static and copy-on-write, so every instance shares one list that can be read while callbacks
     * append to it. Nothing here clears it.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Override public void onCreate(Bundle bundle) { events.add("onCreate " + (bundle == null ? null : bundle.getString("k"))); }
    @Override public void onStart() { events.add("onStart"); }
    @Override public void onResume() { events.add("onResume"); }
    @Override public void onPause() { events.add("onPause"); }
    @Override public void onStop() { events.add("onStop"); }
    @Override public void onDestroy() { events.add("onDestroy"); }
    @Override public void onSaveInstanceState(Bundle outState) { events.add("onSaveInstanceState"); }
    @Override public void onNewIntent(Intent intent) { events.add("onNewIntent " + intent.getAction()); }
    @Override public void onActivityResult(int rq, int rs, Intent data) { events.add("onActivityResult " + rq + " " + rs); }
    /**
     * Each array is expected to hold at least one entry; only the first permission and grant
     * result are recorded.
     */
    @Override public void onRequestPermissionsResult(int rq, String[] p, int[] g) { events.add("onRequestPermissionsResult " + rq + " " + p[0] + " " + g[0]); }
}
