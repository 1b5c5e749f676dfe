/*
 * Helpers shared by the popup tests. They clear the library's static state between tests, poll a
 * condition while running the main looper, serve fixed bodies from a local HTTP server, and find a
 * shown popup's buttons. reset uses reflection on private static fields, so it depends on those
 * field names staying as they are. await and button work together: tests wait until button returns
 * a view, then click it.
 */
package com.syrotro.gcloud.msdk.popup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared by the popup and policy tests: static state reset, polling, a local server, buttons. */
public final class PopupTests {
    private PopupTests() {
    }

    /** The popup library's statics outlive a test in the same sandbox. */
    public static void reset() throws Exception {
        // Clearing both flags lets each test run init and the once-only config request again.
        // Clearing the fragment instance and layout keeps a previous test's dialog from being
        // reused.
        setStatic(MSDKPopup.class, "isInited", false);
        setStatic(MSDKPopup.class, "isRequestedRemoteConfig", false);
        setStatic(MSDKDialogFragment.class, "instance", null);
        setStatic(MSDKDialogFragment.class, "dialogLayout", null);
        // The login state is a singleton, so it is re-inited here and its game id and key are
        // blanked.
        MSDKPopupLoginState.getInstance().init(null);
        MSDKPopupLoginState.getInstance().gameID = "";
        MSDKPopupLoginState.getInstance().sdkKey = "";
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Idles the main looper until the condition holds (worker threads post to it); 5 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The 5000 ms deadline bounds the wait. The looper is idled before each check so that
        // posted work runs first, and the 10 ms sleeps give background threads time to progress.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check after the deadline, so a timeout fails with the message instead of
        // returning silently.
        assertTrue("condition not met in time", condition.call());
    }

    /** Serves routes (path → body; others 404) on 127.0.0.1:port (0 = any), logging each path?query. */
    public static HttpServer server(int port, final Map<String, String> routes, final List<String> log) throws Exception {
        // Port 0 lets the system choose a free port; url reads the chosen port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            log.add(exchange.getRequestURI().toString());
            String answer = routes.get(path);
            // Any POST answers "echo:" plus its body, whatever the path; the POST helper test
            // relies on this.
            if ("POST".equals(exchange.getRequestMethod())) {
                answer = "echo:" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            // A missing route gives a 404 with the body "not found"; the byte count is sent as the
            // length before the body.
            byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The shown popup fragment of the activity, or null. */
    public static MSDKDialogFragment shown(Activity activity) {
        // Looks up the fragment under the tag "MSDKPopup".
        return (MSDKDialogFragment) activity.getFragmentManager().findFragmentByTag("MSDKPopup");
    }

    public static View button(Activity activity, IMSDKPopupWindowCallback.Action action) {
        MSDKDialogFragment f = shown(activity);
        // Buttons are found by their Action value used as the view tag. The result is null when
        // there is no fragment or its view is not created yet, which is the state await polls
        // past.
        return f == null || f.getView() == null ? null : f.getView().findViewWithTag(action);
    }
}
