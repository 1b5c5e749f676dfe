/*
 * Checks SupportChecker's emulator detection through overridden system properties. With no
 * emulator sign it returns false and reports an empty string. Emulator hardware and model values
 * make it return true and list each value as key=value;.
 */
package app.shell.exec;

import static org.junit.Assert.*;

import app.device.DeviceUtils;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The emulator signs behind SupportChecker / NGameActivity.isEmulator. */
@RunWith(RobolectricTestRunner.class)
public class SupportManagerTest {

    @After
    public void reset() {
        ShadowSystemProperties.override("ro.hardware", null);
        ShadowSystemProperties.override("ro.product.model", null);
        // DeviceUtils caches property reads, so the cache is cleared with the overrides; otherwise
        // a value from one test would leak into the next.
        Reflect.on(DeviceUtils.class).field("systemPropertyCache").call("clear");
    }

    private String check(boolean expected) {
        String[] info = {null};
        // Returns the text passed to the callback so each test can check it, alongside the boolean
        // result.
        assertEquals(expected, SupportChecker.checkSupport(RuntimeEnvironment.getApplication(), r -> info[0] = r));
        return info[0];
    }

    @Test
    public void deviceWithoutSignsIsNoEmulator() {
        assertEquals("", check(false));
    }

    @Test
    public void emulatorHardwareAndModelAreReported() {
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        ShadowSystemProperties.override("ro.product.model", "Android SDK built for x86");
        // Each matched property is listed as key=value;, hardware first and then model.
        assertEquals("ro.hardware=ranchu;ro.product.model=Android SDK built for x86;", check(true));
    }
}
