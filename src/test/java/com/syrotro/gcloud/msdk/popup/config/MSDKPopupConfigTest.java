/*
 * Covers the popup config model and its helpers. These include parsing single entries and whole
 * sets, the set's ordering and deep copy, and the holder's copies. They also include the file
 * paths derived from an entry, with a guard against leaving the popup folder, the encryption round
 * trip, content legality, MD5 of strings and files, and the file, JSON, close and HTTP utilities.
 * Files go under the Robolectric application's files directory. The pop helper fixes scene type 1,
 * pop type 2 and content type 2, so HTML paths come out as MSDKPopup_1_2_2_<sig>.
 */
package com.syrotro.gcloud.msdk.popup.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.popup.PopupTests;
import com.syrotro.gcloud.msdk.popup.utils.CloseableUtils;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MSDKPopupConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Values are inserted unescaped; tests add content type or uri changes by string replacement.
     */
    private static String pop(int id, String scene, int priority, long publish, String sig) {
        return String.format("{\"pop_id\":%d,\"scene_type\":1,\"scene\":\"%s\",\"pop_type\":2,\"content_type\":2,"
                + "\"sig\":\"%s\",\"pop_freq\":2,\"priority\":%d,\"publish_time\":%d}", id, scene, sig, priority, publish);
    }

    /** J15: parse, order, clone and the set built from a config answer. */
    @Test
    public void parseOrderAndClone() throws Exception {
        // There are four valid entries, whose priority and publish_time are 1/5, 3/1, 1/9 and 1/9.
        // There is also one entry with an unknown scene type, 42, and a bare number; the parse
        // drops these last two.
        MSDKPopupConfigSet set = MSDKPopupConfigSet.parse("{\"ret\":0,\"pops\":[" + pop(1, "a", 1, 5, "s")
                + "," + pop(2, "b", 3, 1, "s") + "," + pop(3, "c", 1, 9, "s") + "," + pop(4, "d", 1, 9, "s")
                + ",{\"pop_id\":5,\"scene_type\":42},7]}");
        assertTrue(set.isInited());
        List<Integer> ids = new ArrayList<>();
        for (MSDKPopupConfig c : set.getPopups()) {
            ids.add(c.popID);
        }
        // Higher priority comes first, then a later publish time: id 2 (priority 3), then 4 and 3
        // (time 9), then 1 (time 5). Entry 4 sorts ahead of 3, although both share priority and
        // time.
        assertEquals("[2, 4, 3, 1]", ids.toString());
        // All four valid entries have scene type 1, which is LAUNCH; none is DEFAULT.
        assertEquals(4, set.getPopupsBySceneType(MSDKPopupConfig.SceneType.LAUNCH).size());
        assertTrue(set.getPopupsBySceneType(MSDKPopupConfig.SceneType.DEFAULT).isEmpty());
        // A nonzero ret, text that is not JSON, an entry with only pop_id, and broken JSON each
        // give null.
        assertNull(MSDKPopupConfigSet.parse("{\"ret\":1,\"pops\":[]}"));
        assertNull(MSDKPopupConfigSet.parse("not json"));
        assertNull(MSDKPopupConfig.parse("{\"pop_id\":1}"));
        assertNull(MSDKPopupConfig.parse("{"));

        // the cached text parses back to the same set
        MSDKPopupConfigSet again = MSDKPopupConfigSet.parse(set.toJsonString());
        assertEquals(set.toJsonString(), again.toJsonString());

        // The clone is deep: changing an entry of the original leaves the copy's priority at 3,
        // and the entries are different objects.
        MSDKPopupConfigSet copy = set.clone();
        MSDKPopupConfig b = set.getPopupByScene("b");
        b.priority = 99;
        assertEquals(3, copy.getPopupByScene("b").priority);
        assertNotSame(b, copy.getPopupByScene("b"));

        // A new holder is empty, and set(null) keeps the earlier value. What get returns is not
        // the holder's own object, so the change to "a" is not seen by the next get.
        MSDKModelHolder<MSDKPopupConfigSet> holder = new MSDKModelHolder<>();
        assertNull(holder.get());
        holder.set(set);
        holder.set(null);
        holder.get().getPopupByScene("a").priority = 50;
        assertEquals(1, holder.get().getPopupByScene("a").priority);
    }

    /** File path by type ids and sig; a sig leaving the popup dir gives "". */
    @Test
    public void filePathsWithTraversalGuard() {
        MSDKPopupConfig html = MSDKPopupConfig.parse(pop(1, "a", 1, 1, "ab12"));
        // The path is files/popup/html/MSDKPopup_<scene type>_<pop type>_<content
        // type>_<sig>.html.
        assertEquals(new File(app.getFilesDir(), "popup/html/MSDKPopup_1_2_2_ab12.html").getAbsolutePath(),
                html.getPopupFilePath(app));
        // A sig with ../ steps would point outside the popup folder, so the path is empty instead.
        assertEquals("", MSDKPopupConfig.parse(pop(1, "a", 1, 1, "/../../../x")).getPopupFilePath(app));
        String plugin = pop(1, "a", 1, 1, "p").replace("\"content_type\":2", "\"content_type\":4");
        // Content type 4 maps to an .apk under popup/plugin; with no such file present, the entry
        // is not legal.
        assertTrue(MSDKPopupConfig.parse(plugin).getPopupFilePath(app).endsWith("popup/plugin/MSDKPopup_1_2_4_p.apk"));
        assertFalse(MSDKPopupConfig.parse(plugin).checkLegality(app));
        String url = pop(1, "a", 1, 1, Md5.md5("https://x/y")).replace("\"content_type\":2", "\"content_type\":3,\"uri\":\"https://x/y\"");
        // Content type 3 has no file; its legality rests on the sig matching the MD5 of the uri.
        assertEquals("", MSDKPopupConfig.parse(url).getPopupFilePath(app));
        assertTrue(MSDKPopupConfig.parse(url).checkLegality(app));
    }

    /** Encryption round trip, legality of stored content, MD5 with leading zeros. */
    @Test
    public void cryptAndMd5() throws Exception {
        String enc = MSDKCryptUtils.encrypt(app, "secret text");
        assertFalse(enc.contains("secret"));
        assertEquals("secret text", MSDKCryptUtils.decrypt(app, enc));
        // A changed first character or a truncated text decrypts to an empty string rather than
        // throwing.
        assertEquals("", MSDKCryptUtils.decrypt(app, "x" + enc.substring(1)));
        assertEquals("", MSDKCryptUtils.decrypt(app, enc.substring(0, 20)));

        // The sig is the upper-case MD5 of the content. The entry is not legal before the file
        // exists, and it becomes legal once the encrypted content is written, so the sig
        // comparison ignores case.
        MSDKPopupConfig html = MSDKPopupConfig.parse(pop(1, "a", 1, 1, Md5.md5("<p>hi</p>").toUpperCase()));
        assertFalse(html.checkLegality(app));
        assertTrue(FileUtils.write(html.getPopupFilePath(app), MSDKCryptUtils.encrypt(app, "<p>hi</p>").getBytes()));
        assertTrue(html.checkLegality(app));
        assertTrue(html.clone().isValid());
        // New content no longer matches the sig, so the entry stops being legal.
        FileUtils.write(html.getPopupFilePath(app), MSDKCryptUtils.encrypt(app, "<p>changed</p>").getBytes());
        assertFalse(html.checkLegality(app));

        // This MD5 of "a" begins with 0, showing that the 32-character hex keeps leading zeros.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5.md5("a"));
        File f = new File(app.getFilesDir(), "a.txt");
        assertTrue(FileUtils.write(f.getAbsolutePath(), "a".getBytes()));
        assertEquals(Md5.md5("a"), Md5.md5File(f));
        // A missing file gives null rather than a hash.
        assertNull(Md5.md5File(new File(app.getFilesDir(), "none")));
    }

    /** File, JSON and close helpers. */
    @Test
    public void fileJsonAndCloseHelpers() throws Exception {
        File dir = new File(app.getFilesDir(), "t/sub");
        // write creates the missing t/sub folders.
        assertTrue(FileUtils.write(new File(dir, "x").getAbsolutePath(), new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, FileUtils.read(new File(dir, "x").getAbsolutePath()));
        // The copied asset lands in the folder and its path is returned; a missing asset makes
        // copyAssetsToFile return false.
        String copied = FileUtils.copyAssetsToData(app, dir, "msdkpopup/policy.html");
        assertTrue(new String(FileUtils.read(copied)).contains("Privacy"));
        assertFalse(FileUtils.copyAssetsToFile(app, new File(dir, "z"), "no/such"));
        // forceDelete removes t together with everything inside it.
        FileUtils.forceDelete(new File(app.getFilesDir(), "t"));
        assertFalse(dir.exists());

        JSONObject o = new JSONObject("{\"i\":3,\"s\":\"v\",\"n\":null,\"l\":12345678901}");
        assertEquals(3, JsonUtils.getInt(o, "i", 0));
        // A value of the wrong type gives the default, as does a JSON null for getString.
        // 12345678901 exceeds the int range, so it is read with getLong.
        assertEquals(7, JsonUtils.getInt(o, "s", 7));
        assertEquals(12345678901L, JsonUtils.getLong(o, "l", 0));
        assertEquals("d", JsonUtils.getString(o, "n", "d"));

        final List<String> closed = new ArrayList<>();
        Closeable bad = () -> {
            closed.add("bad");
            throw new IOException("bad");
        };
        try {
            // closeIO closes every argument, skipping null, and throws the failure only after the
            // rest are closed: "ok" still runs after "bad" throws.
            CloseableUtils.closeIO(bad, null, () -> closed.add("ok"));
            fail();
        } catch (IOException e) {
            assertEquals("bad", e.getMessage());
        }
        assertEquals("[bad, ok]", closed.toString());
    }

    /** HttpUtils against a local server: GET, POST, download; a 404 or no server is -1. */
    @Test
    public void httpHelpers() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        HttpServer server = PopupTests.server(0, Collections.singletonMap("/f", "file body"), log);
        try {
            String base = PopupTests.url(server);
            HttpUtils.Response get = HttpUtils.doGet(Uri.parse(base + "/f"));
            assertEquals(200, get.status);
            assertEquals("file body", get.content);
            assertEquals("echo:{\"a\":1}", HttpUtils.doPost(Uri.parse(base + "/p"), "{\"a\":1}").content);
            // A 404 is reported as status -1, not as 404.
            assertEquals(-1, HttpUtils.doGet(Uri.parse(base + "/missing")).status);
            File out = new File(app.getFilesDir(), "dl/f.txt");
            assertTrue(HttpUtils.downloadFile(Uri.parse(base + "/f"), out));
            assertEquals("file body", new String(FileUtils.read(out)));
            // A failed download leaves no file behind: dl holds only f.txt.
            assertFalse(HttpUtils.downloadFile(Uri.parse(base + "/missing"), new File(app.getFilesDir(), "dl/m")));
            assertEquals(1, new File(app.getFilesDir(), "dl").list().length);
        } finally {
            server.stop(0);
        }
        // After stop nothing listens on the port, and that failure also gives -1.
        assertEquals(-1, HttpUtils.doGet(Uri.parse(PopupTests.url(server) + "/f")).status);
    }
}
