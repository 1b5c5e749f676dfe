/*
 * Supplies the shared fixtures the vendor bridge tests build on. reset wipes, by reflection, the
 * static fields a connected bridge leaves set, so each test starts with no bridge. installService
 * makes Robolectric's package manager resolve an action to a system-flagged service and bind it to
 * a given binder. Listener records every callback as a short string so tests can compare whole
 * event lists. FakeVendorService is an in-process binder stub that logs the calls it receives and
 * answers with a configurable support state and strategy. Tests call reset first, then install a
 * service, then drive the manager and use idle or await to drain the main looper.
 */
package com.belmeno.mgpa.vendor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.belmeno.mgpa.vendor.utils.IVendorService;
import com.belmeno.mgpa.vendor.utils.SharedState;
import com.belmeno.mgpa.vendor.utils.VendorConnectListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shared fixtures of the vendor bridge tests: a recording listener and an in-process service. */
public final class VendorTestSupport {

    static final String V2_ACTION = "com.belmeno.mgpa.VENDORSDK_SERVER";
    static final String V2_DESCRIPTOR = "com.belmeno.mgpa.vendorsdk.v2_0.ITGPAServer";

    /** Clears the static state a connected bridge leaves behind. */
    public static void reset() throws Exception {
        setStatic(VendorBridgeManager.class, "sAvailableVendorBridge", null);
        setStatic(SharedState.class, "instance", null);
        setStatic(com.belmeno.mgpa.vendor.utils.LogUtil.class, "sProxy", null);
        setStatic(com.belmeno.mgpa.vendor.utils.OSUtil.class, "sProxy", null);
    }

    /**
     * Writes a static field even when it is private; getDeclaredField only sees fields declared on
     * cls itself, so an inherited name throws NoSuchFieldException.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        // Runs every task already queued on Robolectric's main looper, which is where posted
        // bridge callbacks wait until the test drains them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (idling the main looper) until the listener has seen the event. */
    static void await(Listener listener, String event) throws InterruptedException {
        // Gives up after 100 rounds of about 20 ms each, roughly 2 s, and returns without failing;
        // the caller's next assertion is what reports a missing event.
        for (int i = 0; i < 100 && !listener.events.contains(event); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Makes a system service answer the action and binds it to the given binder. */
    static void installService(Application app, String action, IBinder binder) {
        // The package and class names form the ComponentName used for binding below, and
        // FLAG_SYSTEM marks the owning app as a system app.
        ServiceInfo si = new ServiceInfo();
        si.packageName = "com.vendor.perf";
        si.name = "com.vendor.perf.PerfService";
        si.applicationInfo = new ApplicationInfo();
        si.applicationInfo.packageName = si.packageName;
        si.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = si;
        // Resolution and binding are set up separately: the first makes a query for an Intent with
        // this action return the service, the second makes bindService on that component hand back
        // binder.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(si.packageName, si.name), binder);
    }

    /** Records what the app (or, as VendorConnectListener, the manager) is told. */
    public static final class Listener implements ServerConnectionListener, VendorConnectListener {
        /**
         * Synchronized because binder calls and looper tasks may add events from threads other
         * than the test's.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());

        /** The events without the ends of the check. */
        List<String> reports() {
            List<String> result = new ArrayList<>(events);
            // Drops every "finished" entry, not only the last one, so the remaining events keep
            // their order.
            result.removeIf("finished"::equals);
            return result;
        }

        @Override
        public void onConnectFail() {
            events.add("fail");
        }

        @Override
        public void onConnectFinished() {
            events.add("finished");
        }

        @Override
        public void onConnectionBroken() {
            events.add("broken");
        }

        @Override
        public void onConnectSuccess(VendorBridgeType type) {
            events.add("success " + type);
        }

        @Override
        public void onUpdatePhoneInfo(VendorKey key, String value) {
            events.add(key + "=" + value);
        }

        @Override
        public void onUpdatePhoneInfo(String key, String value) {
            events.add("raw " + key + "=" + value);
        }

        @Override
        public void onConnectSuccess(IVendorBridge bridge) {
            onConnectSuccess(bridge.getBridgeType());
        }

        @Override
        public void onConnectFail(IVendorBridge bridge) {
            onConnectFail();
        }

        @Override
        public void onConnectionBroken(IVendorBridge bridge) {
            onConnectionBroken();
        }
    }

    /** The vendor's standard binder service, in process: answers as configured, records calls. */
    static final class FakeVendorService extends IVendorService.Stub {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile because registerCallback may store the callback on a different thread from the
         * one that later reads it.
         */
        volatile IInterface callback;
        int supportState = 0;
        /**
         * Returned as is by getSupportStrategy; like supportState it is a plain field a test can
         * overwrite before the bridge queries it.
         */
        String strategy = "{\"IsSupport\":1,\"SupportFunc\":\"[FPS,SCENE]\",\"SupportScene\":\"1,2,5\"}";

        FakeVendorService(String descriptor) {
            // attachInterface registers this stub under descriptor, so queryLocalInterface with
            // that descriptor returns the object itself and callers reach it directly rather than
            // through a proxy.
            attachInterface(this, descriptor);
        }

        @Override
        public String getInterfaceVersion() {
            return "2.0";
        }

        @Override
        public void init(IBinder clientToken) {
            calls.add("init");
        }

        @Override
        public void setForeground(boolean foreground) {
            calls.add("foreground " + foreground);
        }

        @Override
        public int getSupportState() {
            return supportState;
        }

        @Override
        public String getSupportStrategy() {
            return strategy;
        }

        @Override
        public void registerCallback(IInterface cb) {
            calls.add("registerCallback");
            callback = cb;
        }

        @Override
        public void updateGameInfo(String gameInfo) {
            calls.add("update " + gameInfo);
        }

        /** The calls without the strategy checks (the bridge's 1 s timer sends a second one). */
        List<String> callsBesideChecks() {
            List<String> result = new ArrayList<>(calls);
            // Only exact matches of the placeholder payload {"0":"0"} are removed; every other
            // update call stays in its place.
            result.removeIf("update {\"0\":\"0\"}"::equals);
            return result;
        }

        @Override
        public String getSystemData(int key, String param) {
            return "data " + key + " " + param;
        }
    }

    private VendorTestSupport() {
    }
}
