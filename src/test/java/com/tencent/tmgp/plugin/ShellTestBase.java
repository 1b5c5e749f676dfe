/*
 * Before each test, this base swaps System.out for a buffer, so unity() returns what the
 * UnityPlayer printed, and it takes the Robolectric application. After each test, it restores the
 * stream and clears DeviceUtils' static systemPropertyCache, so cached properties don't carry into
 * the next test. start runs NGameActivity through setup's create, start and resume, and idle runs
 * the tasks queued on the main looper.
 */
package com.tencent.tmgp.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.device.DeviceUtils;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Captures what the UnityPlayer stand-in prints and starts the game activity as the manifest does. */
abstract class ShellTestBase {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    Application app;

    @Before
    public void captureUnity() {
        // The real stream is kept so that restore can put it back; without this, later test
        // classes would print into this buffer.
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() {
        System.setOut(stdout);
        Reflect.on(DeviceUtils.class).field("systemPropertyCache").call("clear");
    }

    String unity() {
        return out.toString();
    }

    NGameActivity start() {
        return Robolectric.buildActivity(NGameActivity.class).setup().get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
