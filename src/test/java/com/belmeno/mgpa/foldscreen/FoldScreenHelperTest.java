/*
 * Checks the fold-status singleton under Robolectric by recording every status it reports into
 * changes, so each assertion compares the whole sequence rather than only the last value. The
 * status source depends on the manufacturer set through ShadowBuild. For one manufacturer it is
 * the global device_posture setting, read at start and on each configuration change. For the rest
 * it is window layout info, collected after onActivityStart and delivered only once the main
 * looper is idled. setUp resets the singleton's private status and the detector's cache, and
 * tearDown stops the activity and clears the listener, because the instance outlives each test.
 */
package com.belmeno.mgpa.foldscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;

import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.impl.FoldDeviceDetector;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class FoldScreenHelperTest {
    /**
     * The same instance serves every test, so anything it holds must be reset in setUp and
     * tearDown.
     */
    private final FoldScreenHelper helper = FoldScreenHelper.getInstance();
    private final List<Integer> changes = new ArrayList<>();
    private Activity activity;

    /** A hinge in the given state, as androidx.window reports it. */
    private static FoldingFeature hinge(FoldingFeature.State state) {
        // Every method other than getState returns null, so these tests rely on the helper reading
        // nothing but the state of a feature.
        return (FoldingFeature) Proxy.newProxyInstance(FoldingFeature.class.getClassLoader(),
                new Class<?>[]{FoldingFeature.class}, (p, m, args) -> m.getName().equals("getState") ? state : null);
    }

    @Before
    public void setUp() throws Exception {
        // Without this reset a test could start in FOLD and lose its first FOLD entry, since the
        // tests show that an unchanged status is not reported again.
        Field status = FoldScreenHelper.class.getDeclaredField("mFoldStatus");
        status.setAccessible(true);
        status.setInt(helper, FoldScreenHelper.UNKNOWN);
        // Clearing the cached answer makes isFoldDevice detect again instead of returning a
        // previous test's result.
        FoldDeviceDetector.cachedResult = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as NGameActivity.onCreate does
        helper.init(activity);
        helper.registerFoldChangeListener(changes::add);
    }

    @After
    public void tearDown() {
        helper.onActivityStop(activity);
        helper.registerFoldChangeListener(null);
    }

    @Test
    public void xiaomiPostureSettingReachesTheListener() {
        ShadowBuild.setManufacturer("Xiaomi");
        // Set before start so that onActivityStart reads 1 and reports the first entry, FOLD.
        Settings.Global.putInt(activity.getContentResolver(), "device_posture", 1);
        helper.onActivityStart(activity);
        Settings.Global.putInt(activity.getContentResolver(), "device_posture", 3);
        helper.onActivityConfigurationChange(activity, new Configuration());
        // The setting still holds 3, so this second change adds nothing to changes.
        helper.onActivityConfigurationChange(activity, new Configuration());
        Settings.Global.putInt(activity.getContentResolver(), "device_posture", 2);
        helper.onActivityConfigurationChange(activity, new Configuration());
        assertEquals(Arrays.asList(FoldScreenHelper.STATUS_FOLD, FoldScreenHelper.STATUS_FLAT,
                FoldScreenHelper.STATUS_HALF_FOLD), changes);
        assertEquals(FoldScreenHelper.STATUS_HALF_FOLD, helper.getFoldStatus());
    }

    @Test
    public void windowLayoutDrivesTheStatusOnOtherDevices() {
        ShadowBuild.setManufacturer("Google");
        helper.onActivityStart(activity);
        // Collection of the layout flow runs on the main looper; until it is idled no status
        // reaches the listener.
        shadowOf(Looper.getMainLooper()).idle();
        // no display feature at all counts as folded
        assertEquals(List.of(FoldScreenHelper.STATUS_FOLD), changes);
        // a configuration change is read on Xiaomi only
        helper.onActivityConfigurationChange(activity, new Configuration());

        // LayoutStateChangeCallback is an inner class, so it needs helper as its outer instance;
        // calling accept directly skips the tracker and the looper.
        FoldScreenHelper.LayoutStateChangeCallback callback = helper.new LayoutStateChangeCallback();
        callback.accept(new WindowLayoutInfo(List.of(hinge(FoldingFeature.State.FLAT))));
        callback.accept(new WindowLayoutInfo(List.of(hinge(FoldingFeature.State.HALF_OPENED))));
        // A repeated HALF_OPENED adds no entry; the empty list after it goes back to FOLD, as at
        // start.
        callback.accept(new WindowLayoutInfo(List.of(hinge(FoldingFeature.State.HALF_OPENED))));
        callback.accept(new WindowLayoutInfo(Collections.emptyList()));
        assertEquals(Arrays.asList(FoldScreenHelper.STATUS_FOLD, FoldScreenHelper.STATUS_FLAT,
                FoldScreenHelper.STATUS_HALF_FOLD, FoldScreenHelper.STATUS_FOLD), changes);
        assertEquals(FoldScreenHelper.STATUS_FOLD, helper.getFoldStatus());
    }

    @Test
    public void anActivityStoppedAfterTheNextStartsLeavesTheNextOneRegistered() {
        ShadowBuild.setManufacturer("Google");
        Map<Activity, MutableStateFlow<WindowLayoutInfo>> layouts = new HashMap<>();
        // Each activity gets its own flow, made on first request and starting with an empty
        // layout, so the test can push a layout to one activity without the other seeing it.
        WindowInfoTracker.Companion.overrideDecorator(tracker -> new WindowInfoTracker() {
            @Override
            public Flow<WindowLayoutInfo> windowLayoutInfo(Activity a) {
                return layouts.computeIfAbsent(a, k -> StateFlowKt.MutableStateFlow(new WindowLayoutInfo(Collections.emptyList())));
            }
        });
        try {
            Activity second = Robolectric.buildActivity(Activity.class).setup().get();
            helper.onActivityStart(activity);
            helper.onActivityStart(second);
            // Both flows deliver the empty layout, but since the status stays FOLD only one entry
            // is recorded.
            shadowOf(Looper.getMainLooper()).idle();
            helper.onActivityStop(activity);
            // The stopped activity's FLAT must not reach the listener, while the still-started
            // second activity's HALF_OPENED must.
            layouts.get(activity).setValue(new WindowLayoutInfo(List.of(hinge(FoldingFeature.State.FLAT))));
            layouts.get(second).setValue(new WindowLayoutInfo(List.of(hinge(FoldingFeature.State.HALF_OPENED))));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(FoldScreenHelper.STATUS_FOLD, FoldScreenHelper.STATUS_HALF_FOLD), changes);
            helper.onActivityStop(second);
        } finally {
            // In finally so the decorator cannot leak into later tests even when an assertion
            // fails.
            WindowInfoTracker.Companion.reset();
        }
    }

    @Test
    public void foldDeviceIsToldPerManufacturerAndCached() {
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(helper.isFoldDevice());
        // This property now gives a true answer, but the cached false still wins until the cache
        // is cleared.
        ShadowSystemProperties.override("persist.sys.muiltdisplay_type", "2");
        // the first answer is kept for the process
        assertFalse(helper.isFoldDevice());
        FoldDeviceDetector.cachedResult = false;
        assertTrue(helper.isFoldDevice());

        FoldDeviceDetector.cachedResult = false;
        ShadowBuild.setManufacturer("HONOR");
        assertFalse(helper.isFoldDevice());
        FoldDeviceDetector.cachedResult = false;
        // The second manufacturer is detected through this package-manager feature rather than a
        // system property.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.hihonor.hardware.sensor.posture", true);
        assertTrue(helper.isFoldDevice());

        // The cache is cleared on each pass so every manufacturer is detected afresh; the maker
        // string labels a failing assertion.
        for (String maker : new String[]{"HUAWEI", "OPPO", "samsung", "vivo", "Google"}) {
            FoldDeviceDetector.cachedResult = false;
            ShadowBuild.setManufacturer(maker);
            assertFalse(maker, helper.isFoldDevice());
        }
    }
}
