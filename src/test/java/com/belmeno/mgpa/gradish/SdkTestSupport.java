/*
 * Gives the Robolectric tests a fresh SDK. reset() puts singletons, static config and caches back
 * to defaults through reflection, and it installs a MessageSender callback that captures every
 * message. start() builds and initializes the service with the fixed appid and appkey, and flush()
 * drains the hub's loopers. Tests call reset() first, may write the ini or parse cloud config
 * next, and then call start(); messages() reads the captured list as a copy taken under its lock.
 */
package com.belmeno.mgpa.gradish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.MGPAService;
import com.belmeno.mgpa.report.RecordingAnalytics;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Resets the SDK's static state, starts it as the game does, and waits for its hub. */
public final class SdkTestSupport {
    /**
     * The hub callback writes to this list while tests read it, so every access synchronizes on
     * the list itself.
     */
    public static final List<String> messages = new ArrayList<>();

    public static void reset() throws Exception {
        set(MGPAService.class, "started", false);
        set(AppConfig.class, "instance", null);
        set(CloudConfigSections.class, "instance", newInstance(CloudConfigSections.class));
        set(ComponentRegistry.class, "instance", newInstance(ComponentRegistry.class));
        // Each static non-final field of the two config classes gets its type's default: false, 0,
        // 0L, or null for other types.
        for (Class<?> c : new Class<?>[]{CloudConfig.class, CloudConfig.RouterSettings.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
                }
            }
        }
        // These fields need non-zero defaults, so they are restored after the sweep, which would
        // otherwise leave them false or null.
        CloudConfig.sceneDataEnabled = true;
        CloudConfig.currentState = "-1";
        CloudConfig.cachedGameData = new ConcurrentHashMap<>();
        CloudConfig.frameStats.clear();
        CloudConfig.netSwitches.localWifiOptimize = false;
        CloudConfig.netSwitches.wifiUplinkOptimize = false;
        CloudConfig.netSwitches.netSmartSelection = false;
        SdkState.currentScene = "-1";
        SdkState.setMatchRules(null);
        set(VendorBridgeHelper.class, "initialized", false);
        set(VendorBridgeHelper.class, "vendorType", VendorBridgeType.NONE);
        set(VendorBridgeHelper.class, "lastThrottleValue", -1);
        set(VendorBridgeHelper.class, "lastThrottleTime", 0L);
        set(VendorBridgeManager.class, "sAvailableVendorBridge", null);
        set(VivoPreDownload.class, "initialized", false);
        set(TransceiverProxy.getInstance(), "taskStarted", false);
        PreDownloadSceneListener.lastUpdateTime = 0;
        LogUtil.setPrintFilePath(null);
        // Observers and the data dealer are removed so hub listeners from an earlier test do not
        // see this test's messages.
        MessageSender hub = MessageSender.getInstance();
        ((List<?>) get(hub, "observers")).clear();
        hub.setDataDealer(null);
        synchronized (messages) {
            messages.clear();
        }
        // Each message is stored as its type, a space, then its JSON.
        hub.setCallback(new IMGPAService.JsonCallback() {
            @Override
            public void onJsonMessage(String type, String json) {
                synchronized (messages) {
                    messages.add(type + " " + json);
                }
            }
        });
        VendorQueues.frameInterpolationQueue.clear();
        VendorQueues.superResolutionQueue.clear();
    }

    /** Writes the SDK's config ini before the start, so the shipped asset is not copied. */
    public static void writeIni(String text) throws Exception {
        // The file goes to TGPA/TGPAConfig.ini under the app's external files directory, and the
        // folder is created if missing.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "TGPA");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "TGPAConfig.ini"))) {
            w.write(text);
        }
    }

    /** Starts the SDK as the game does; reports then go to RecordingAnalytics. */
    public static MGPAService start() {
        Application app = RuntimeEnvironment.getApplication();
        MGPAService service = new MGPAService();
        // Reuses the capturing callback that reset() left in the hub's private field, so messages
        // after init are still recorded; reset() must run first for this to hold.
        IMGPAService.JsonCallback cb = (IMGPAService.JsonCallback) get(MessageSender.getInstance(), "callback");
        // Tests later expect this fixed appid and appkey in identities and hashes.
        service.init(app, "appid", "appkey");
        service.registerCallback(cb);
        RecordingAnalytics.use();
        return service;
    }

    /** Lets the hub's threads finish what was posted. */
    public static void flush() {
        // Three rounds over both loopers let work posted from one looper to the other during a
        // round still run.
        for (int i = 0; i < 3; i++) {
            shadowOf(MessageSender.getInstance().getMainLooper()).idle();
            shadowOf(MessageSender.getInstance().getSubLooper()).idle();
        }
    }

    public static List<String> messages() {
        synchronized (messages) {
            // Returns a copy, so callers can index it while the callback keeps adding.
            return new ArrayList<>(messages);
        }
    }

    /**
     * Calls the no-argument constructor even when it is private, to give a singleton a fresh
     * instance.
     */
    static Object newInstance(Class<?> c) throws Exception {
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return k.newInstance();
    }

    /**
     * Looks only at fields declared on the object's own class, not its superclasses; any
     * reflection failure becomes an AssertionError, so the test fails at once.
     */
    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A Class target means a static field of that class, set with a null receiver; any other
     * target uses a field declared on its own runtime class, and reflection errors propagate as
     * checked exceptions.
     */
    static void set(Object target, String name, Object value) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }
}
