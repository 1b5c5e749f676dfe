// The host's part: Robolectric lists a bindService among the started services too, so this shadow
// keeps the intents that the app really started (startService; startForegroundService goes through
// it), and the console creates and starts only those, as Android would.
package com.tencent.tmgp.console;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceStarts extends ShadowContextImpl {
    static final Queue<Intent> started = new ConcurrentLinkedQueue<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        started.add(service);
        return super.startService(service);
    }
}
