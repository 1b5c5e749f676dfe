/*
 * Tests WifiMobilePolicy, a network policy that accepts every network, and
 * NetworkProvider.getNetworkHandle, which requests a network from ConnectivityManager and blocks
 * until a callback delivers one. Robolectric's ShadowConnectivityManager exposes the registered
 * callbacks, so the test plays the system's part by calling onAvailable and onLost on them itself.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class WifiMobilePolicyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowConnectivityManager connectivity() {
        // The shadow gives the test access to the callbacks registered with the connectivity
        // service.
        return shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    // F19: any network is accepted; the callback check requests a network
    @Test
    public void acceptsAnyNetworkAndRequestsOne() {
        WifiMobilePolicy policy = new WifiMobilePolicy();
        assertEquals("TYPE_WIFI_MOBILE", policy.getName());
        // Every check returns true, including for an arbitrary type value of 7 and a made-up
        // network.
        assertTrue(policy.isReady(context) && policy.isEnabled(context) && policy.isAvailable(context)
                && policy.isConnected(context) && policy.isTypeAllowed(7)
                && policy.isNetworkUsable(context, ShadowNetwork.newInstance(1)));
        ConnectivityManager.NetworkCallback cb = new ConnectivityManager.NetworkCallback();
        assertTrue(policy.isCallbackUsable(context, cb));
        // Checking a callback registers it with ConnectivityManager as a side effect.
        assertTrue(connectivity().getNetworkCallbacks().contains(cb));
        // A null context makes the callback check return false.
        assertFalse(policy.isCallbackUsable(null, cb));
    }

    @Test
    public void providerWaitsForRequestedNetwork() throws Exception {
        HttpDnsConfig.setProperty("timeout", "5000");
        // A type of 1 and a null context both return null straight away, without waiting for a
        // callback.
        assertNull(NetworkProvider.getNetworkHandle(context, 1));
        assertNull(NetworkProvider.getNetworkHandle(null, 0));

        // The call blocks until a network arrives, so it runs on another thread while this thread
        // waits for the callback to appear and then fires it.
        FutureTask<NetworkHandle> task = new FutureTask<>(() -> NetworkProvider.getNetworkHandle(context, 0));
        new Thread(task).start();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms, for up to 5 seconds, until the request's callback has been
        // registered.
        while (connectivity().getNetworkCallbacks().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Network network = ShadowNetwork.newInstance(42);
        for (ConnectivityManager.NetworkCallback cb : connectivity().getNetworkCallbacks()) {
            cb.onAvailable(network);
        }
        NetworkHandle handle = task.get(5, TimeUnit.SECONDS);
        assertSame(network, handle.getNetwork());
        // A second request returns the same handle object, so the handle is kept and reused.
        assertSame(handle, NetworkProvider.getNetworkHandle(context, 0));
        for (ConnectivityManager.NetworkCallback cb : connectivity().getNetworkCallbacks()) {
            // Reporting the network as lost clears it from the handle, which then holds null.
            cb.onLost(network);
        }
        assertNull(handle.getNetwork());
    }
}
