/*
 * Drives the popup library end to end under Robolectric. It covers fetching the remote config from
 * a local HTTP server, storing content encrypted and caching the set, showing a bundled popup and
 * reporting its button action, error answers, showing a list one popup after another, and the
 * shouldPopup rules. Every callback answer is appended to a list as "ACTION:schema", so tests
 * compare that list's text. The library's statics are reset before each test through
 * PopupTests.reset, because init and the once-only config request would otherwise carry over.
 * Asynchronous work is awaited by idling the main looper in PopupTests.await.
 */
package com.syrotro.gcloud.msdk.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback.Action;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigManager;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class MSDKPopupTest {
    private static final String HTML = "<html><body>Event notice</body></html>";
    private Application app;
    /**
     * A copy-on-write list, so the test can read it while answers are being added.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final IMSDKPopupWindowCallback callback = (action, schema) -> answers.add(action + ":" + schema);

    @Before
    public void setUp() throws Exception {
        PopupTests.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds one popup entry as JSON from its fields. The values are inserted unescaped, so scene,
     * uri and sig must not contain quotes.
     */
    private static String pop(int id, int sceneType, String scene, int popType, int contentType, String uri,
                              String sig, int freq) {
        return String.format("{\"pop_id\":%d,\"scene_type\":%d,\"scene\":\"%s\",\"pop_type\":%d,\"content_type\":%d,"
                + "\"uri\":\"%s\",\"sig\":\"%s\",\"pop_freq\":%d}", id, sceneType, scene, popType, contentType, uri, sig, freq);
    }

    /** J13: init, login state, requestRemoteConfig (once): list and content from the local server. */
    @Test
    public void remoteConfigIsFetchedStoredEncryptedAndCached() throws Exception {
        Map<String, String> routes = new HashMap<>();
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = PopupTests.server(0, routes, requests);
        try {
            String host = PopupTests.url(server);
            routes.put("/c/notice.html", HTML);
            // There are two entries. Id 7's sig is the MD5 of the served HTML. Id 8's uri has no
            // route, so it gets a 404, and its sig does not match. Only "notice" should become
            // available.
            routes.put("/popup/config", "{\"ret\":0,\"pops\":[" + pop(7, 1, "notice", 2, 2, host + "/c/notice.html", Md5.md5(HTML), 2)
                    + "," + pop(8, 1, "bad", 2, 2, host + "/c/missing.html", Md5.md5("x"), 2) + "]}");
            MSDKPopup.init(app);
            MSDKPopup.setLoginState(2, "gid", "vid", "jwt");
            assertFalse(MSDKPopup.havePopupWindow(app, "notice"));
            MSDKPopup.requestRemoteConfig(host, "1234", "key");
            File cache = new File(app.getFilesDir(), "popup/MSDKPopupConfig");
            // Waits for both the scene becoming available and the cache file appearing, since the
            // fetch, the download and the save finish asynchronously.
            PopupTests.await(() -> MSDKPopup.havePopupWindow(app, "notice") && cache.exists());

            // The first request is for the config list. It carries the game id and key given here,
            // plus the login state set above (channel 2, the two ids and the jwt), as query
            // parameters.
            assertEquals("/popup/config?gameid=1234&sdkkey=key&channelid=2&openid=gid&token=vid&jwt=jwt&platform=android",
                    requests.get(0));
            assertFalse(MSDKPopup.havePopupWindow(app, "bad"));
            // The stored name has the form
            // MSDKPopup_<scene_type>_<pop_type>_<content_type>_<sig>.html; here the values are 1,
            // 2, 2 and the MD5 of the HTML.
            File stored = new File(app.getFilesDir(), "popup/html/MSDKPopup_1_2_2_" + Md5.md5(HTML) + ".html");
            String raw = new String(FileUtils.read(stored));
            // The file holds ciphertext: the plain text is absent, yet decrypting it with the app
            // context gives the HTML back.
            assertFalse(raw.contains("Event notice"));
            assertEquals(HTML, MSDKCryptUtils.decrypt(app, raw));

            // once only
            MSDKPopup.requestRemoteConfig(host, "1234", "key");
            Thread.sleep(200);
            // The first call made three requests: the config, notice.html and missing.html. The
            // second call adds none, and the pause gives it time to show up if it did.
            assertEquals(3, requests.size());

            // the cached set is what a new start loads
            MSDKPopupConfigManager manager = new MSDKPopupConfigManager(app);
            manager.loadPopupConfig();
            assertNotNull(manager.getPopupConfigSet().getPopupByScene("notice"));
        } finally {
            server.stop(0);
        }
    }

    /** J14: a popup of the bundled config shown; its button's action reaches the callback. */
    @Test
    public void popupShownAndActionReported() throws Exception {
        MSDKPopup.init(app);
        // Without any remote request, the bundled config offers scene "policy" and a popup for
        // scene type 0.
        assertTrue(MSDKPopup.havePopupWindow(app, "policy"));
        assertTrue(MSDKPopup.havePopupWindow(app, 0));
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPopup.showDialog(activity, "policy", callback);
        // The dialog is built asynchronously, so the test waits for the COMMIT button; buttons are
        // found by their Action tag.
        PopupTests.await(() -> PopupTests.button(activity, Action.COMMIT) != null);
        // This popup offers no SKIP button.
        assertNull(PopupTests.button(activity, Action.SKIP));
        PopupTests.button(activity, Action.COMMIT).performClick();
        // The schema after the colon is empty for this answer.
        assertEquals("[COMMIT:]", answers.toString());

        // ONCE: answered, so it is not shown again
        assertFalse(MSDKPopup.havePopupWindow(app, 0));
        MSDKPopup.showDialogs(activity, 0, callback);
        PopupTests.await(() -> answers.size() == 2);
        // The wording "no valid popups" is used here, where type 0 had popups but none may show
        // now. It differs from the "no popups" message in errorsAnsweredAtOnce.
        assertEquals("ERROR:There are no valid popups to show!", answers.get(1));
    }

    /** Errors are answered at once, on the caller's thread. */
    @Test
    public void errorsAnsweredAtOnce() {
        // Before init, both show calls answer ERROR and havePopupWindow is false.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPopup.showDialog(activity, "policy", callback);
        MSDKPopup.showDialogs(activity, 0, callback);
        assertFalse(MSDKPopup.havePopupWindow(app, "policy"));
        // requestRemoteConfig takes no callback, so it adds no entry to the answers whatever its
        // outcome.
        MSDKPopup.requestRemoteConfig("http://127.0.0.1:1", "1", "k");
        MSDKPopup.init(app);
        MSDKPopup.showDialog(null, "policy", callback);
        MSDKPopup.showDialog(activity, "", callback);
        MSDKPopup.showDialog(activity, "nothing", callback);
        // Scene type 9 is rejected as invalid, while 3 is accepted but has no popups, as the
        // expected list shows.
        MSDKPopup.showDialogs(activity, 9, callback);
        MSDKPopup.showDialogs(activity, 3, callback);
        assertFalse(MSDKPopup.havePopupWindow(app, 9));
        assertFalse(MSDKPopup.havePopupWindow(app, 3));
        // The answers are in call order even though the main looper is never idled in this test,
        // which shows each was delivered during its call.
        assertEquals("[ERROR:MSDKPopup.init has not been executed!, ERROR:MSDKPopup.init has not been executed!, "
                + "ERROR:MSDKPopup.show failed: activity is null, ERROR:MSDKPopup.show failed: scene is empty, "
                + "ERROR:There are no popups to show!, ERROR:MSDKPopup.show failed: sceneType is invalid, "
                + "ERROR:There are no popups to show!]", answers.toString());
    }

    /** A list shows one after the other: COMMIT/SKIP go on, the last answer (or CANCEL) is reported. */
    @Test
    public void listShownInOrderUntilCancel() throws Exception {
        // https URIs with content type 3 need no file; their sig is the MD5 of the URI, which the
        // legality check compares.
        String u1 = "https://127.0.0.1/a", u2 = "https://127.0.0.1/b";
        // first has pop_type 1 and pop_freq 2; second has pop_type 2 and pop_freq 1, the ONCE
        // frequency according to the final check.
        MSDKPopupConfig first = MSDKPopupConfig.parse(pop(21, 1, "a", 1, 3, u1, Md5.md5(u1), 2));
        MSDKPopupConfig second = MSDKPopupConfig.parse(pop(22, 1, "b", 2, 3, u2, Md5.md5(u2), 1));
        ArrayList<MSDKPopupConfig> list = new ArrayList<>();
        list.add(first);
        list.add(second);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPopupManager manager = new MSDKPopupManager(app);
        manager.show(activity, list, callback, false);
        // The first popup offers SKIP; clicking it moves on to the second without reporting
        // anything.
        PopupTests.await(() -> PopupTests.button(activity, Action.SKIP) != null);
        PopupTests.button(activity, Action.SKIP).performClick();
        // Waits for the second popup: a CANCEL button is present and no SKIP button remains.
        PopupTests.await(() -> PopupTests.button(activity, Action.CANCEL) != null
                && PopupTests.button(activity, Action.SKIP) == null);
        // Nothing was reported for the skip; only the last answer is reported.
        assertTrue(answers.isEmpty());
        PopupTests.button(activity, Action.CANCEL).performClick();
        assertEquals("[CANCEL:]", answers.toString());
        // a cancelled ONCE popup may show again
        assertTrue(manager.shouldPopup(second, false));
    }

    /** shouldPopup: legality, valid time window, platform, CONDITION checked on the server. */
    @Test
    public void shouldPopupRules() throws Exception {
        MSDKPopupManager manager = new MSDKPopupManager(app);
        String u = "https://127.0.0.1/n";
        String base = pop(30, 1, "n", 2, 3, u, Md5.md5(u), 2);
        // Seconds, matching the units the valid_time and expire_time fields use below.
        long now = System.currentTimeMillis() / 1000;
        assertFalse(manager.shouldPopup(null, false));
        // Appends extra fields before the closing brace. base contains a single "}", so the
        // replace touches only its end.
        Function<String, Boolean> with = extra -> manager.shouldPopup(MSDKPopupConfig.parse(base.replace("}", extra + "}")), false);
        assertTrue(with.apply(""));
        // A sig that does not match the URI's MD5 fails legality.
        assertFalse(manager.shouldPopup(MSDKPopupConfig.parse(base.replace(Md5.md5(u), "00")), false));
        // A valid_time in the future means not yet valid; an expire_time in the past means
        // expired.
        assertFalse(with.apply(",\"valid_time\":" + (now + 100)));
        assertFalse(with.apply(",\"expire_time\":" + (now - 100)));
        assertTrue(with.apply(",\"expire_time\":" + (now + 100)));
        // A popup limited to another platform is refused.
        assertFalse(with.apply(",\"valid_platform\":\"ios\""));

        Map<String, String> routes = new HashMap<>();
        routes.put("/yes", "ok");
        HttpServer server = PopupTests.server(0, routes, new CopyOnWriteArrayList<>());
        try {
            // pop_freq 3 is the CONDITION frequency. Its check_url is consulted only when the
            // second argument is true: a 200 answer allows the popup and a 404 refuses it. With
            // false, the refusing route does not matter and the popup is allowed.
            String cond = base.replace("\"pop_freq\":2", "\"pop_freq\":3");
            MSDKPopupConfig yes = MSDKPopupConfig.parse(cond.replace("}", ",\"check_url\":\"" + PopupTests.url(server) + "/yes\"}"));
            MSDKPopupConfig no = MSDKPopupConfig.parse(cond.replace("}", ",\"check_url\":\"" + PopupTests.url(server) + "/no\"}"));
            assertTrue(manager.shouldPopup(yes, true));
            assertFalse(manager.shouldPopup(no, true));
            assertTrue(manager.shouldPopup(no, false));
        } finally {
            server.stop(0);
        }
    }

    /** A download whose rename fails (the name is taken by a folder) saves nothing and says so. */
    @Test
    public void downloadWithFailedRenameReportsFailure() throws Exception {
        // A temp file serves as the download source through its file URI. A folder already holds
        // the target name, so the final rename cannot succeed and downloadFile returns false.
        File src = File.createTempFile("src", ".txt");
        File dir = src.getParentFile();
        assertTrue(new File(dir, src.getName() + ".d").mkdir());
        assertFalse(HttpUtils.downloadFile(Uri.fromFile(src), dir.getPath(), src.getName() + ".d"));
    }
}
