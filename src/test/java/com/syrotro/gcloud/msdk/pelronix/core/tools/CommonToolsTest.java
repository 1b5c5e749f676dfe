/*
 * Exercises CommonTools under Robolectric. It lists a document tree served by a small
 * ContentProvider and returns the guest files there as base64. It checks installed packages
 * through the shadow PackageManager, turns Bundles, Intents and Maps into JSON strings, and parses
 * URI queries into a Bundle or JSON. The Docs provider answers query with fixed rows and opens
 * files from a directory the test sets. The tests that open files install the QuietClosePfd shadow
 * through @Config, so closing a descriptor does not fail.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

    /** A document tree: root holds guest_a.dat, other.dat, guest_empty.dat and a guest_dir folder. */
    public static class Docs extends ContentProvider {
        /**
         * Set by the test before the provider is registered; openFile resolves document IDs
         * against it.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Rows are filled by position, so their values line up with the projection's columns
            // in the order the caller lists them.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"guest_a.dat", "guest_a.dat", "application/octet-stream"});
            c.addRow(new Object[]{"other.dat", "other.dat", "application/octet-stream"});
            c.addRow(new Object[]{"guest_empty.dat", "guest_empty.dat", "application/octet-stream"});
            // guest_dir is a folder and, like other.dat and the empty guest file, is absent from
            // the result.
            c.addRow(new Object[]{"guest_dir", "guest_dir", DocumentsContract.Document.MIME_TYPE_DIR});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The document ID from the URI becomes a file name under dir; a missing file makes
            // ParcelFileDescriptor.open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * On JDK 17 without --add-opens java.base/java.io, the framework's ParcelFileDescriptor.close
     * cannot reach FileDescriptor.fd: this shadow leaves the descriptor to the stream's own close.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class QuietClosePfd extends ShadowParcelFileDescriptor {
        @Implementation
        @Override
        protected void close() {
        }
    }

    /** J6: guest files of a content tree come back as base64; installed apps are found. */
    @Test
    @Config(shadows = QuietClosePfd.class)
    public void guestFilesFromContentTreeAndInstalledApps() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Docs.dir = Files.createTempDirectory("docs").toFile();
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 'g');
        Files.write(new File(Docs.dir, "guest_a.dat").toPath(), data);
        Files.write(new File(Docs.dir, "other.dat").toPath(), "o".getBytes());
        Files.write(new File(Docs.dir, "guest_empty.dat").toPath(), new byte[0]);
        Robolectric.setupContentProvider(Docs.class, "test.docs");

        Uri tree = DocumentsContract.buildTreeDocumentUri("test.docs", "root");
        // Of the four rows only guest_a.dat comes back: other.dat lacks the guest_ prefix and
        // guest_empty.dat has no bytes.
        List<String> got = CommonTools.getDatasFromUri(ctx, tree.toString());
        assertEquals(Collections.singletonList(Base64.encodeToString(data, Base64.DEFAULT)), got);
        // Base64.DEFAULT wraps lines, so 100 bytes encode to 136 characters and the string holds a
        // line break.
        assertTrue(got.get(0).contains("\n"));
        // A document ID with no matching file gives null rather than an exception.
        assertNull(CommonTools.readParcelFile(ctx, Uri.parse("content://test.docs/tree/root/document/none")));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(info);
        assertTrue(CommonTools.isAppInstalled(ctx, "com.tencent.mm"));
        assertFalse(CommonTools.isAppInstalled(ctx, "com.not.there"));
        assertFalse(CommonTools.isAppInstalled(null, "com.tencent.mm"));
    }

    @Test
    public void bundleMapAndUriHelpers() throws Exception {
        Bundle b = new Bundle();
        b.putString("s", "v");
        b.putInt("i", 3);
        JSONObject json = new JSONObject(CommonTools.bundleToJson(b));
        assertEquals("v", json.getString("s"));
        assertEquals(3, json.getInt("i"));
        // A null Bundle and an Intent without extras both give an empty JSON object.
        assertEquals("{}", CommonTools.bundleToJson(null));
        assertEquals("{}", CommonTools.getIntentExtra(new Intent()));
        assertEquals("v", new JSONObject(CommonTools.getIntentExtra(new Intent().putExtras(b))).getString("s"));
        assertEquals("{\"k\":\"v\"}", CommonTools.convertMapToString(Collections.singletonMap("k", "v")));

        // state= has an empty value and flag has no = at all; both map to the empty string.
        Uri uri = Uri.parse("https://h/p?code=abc&state=&flag");
        Bundle q = CommonTools.parseUriQuery2Bundle(uri);
        assertEquals("abc", q.getString("code"));
        assertEquals("", q.getString("state"));
        assertEquals("", q.getString("flag"));
        JSONObject qj = new JSONObject(CommonTools.parseUriQuery2Json(uri));
        assertEquals("abc", qj.getString("code"));
        assertEquals("", qj.getString("flag"));
        assertTrue(CommonTools.parseUriQuery2Bundle(Uri.parse("https://h/p")).isEmpty());
        assertTrue(CommonTools.parseUriQuery2Bundle(null).isEmpty());
        assertEquals("{}", CommonTools.parseUriQuery2Json(Uri.parse("https://h/p")));
        assertEquals("{}", CommonTools.parseUriQuery2Json(null));
    }

    @Test
    public void queryValueWithEncodedAmpersandAndEquals() throws Exception {
        // Encoded & and = stay part of the value after decoding, and only the first raw = splits
        // key from value, so x maps to 1=2.
        Uri uri = Uri.parse("https://h/p?q=a%26b%3Dc&x=1=2");
        Bundle q = CommonTools.parseUriQuery2Bundle(uri);
        assertEquals("a&b=c", q.getString("q"));
        assertEquals("1=2", q.getString("x"));
        assertEquals(2, q.size());
        // The exact match also fixes the key order as q then x.
        assertEquals("{\"q\":\"a&b=c\",\"x\":\"1=2\"}", CommonTools.parseUriQuery2Json(uri));
    }

    /** A file whose stream counts no bytes as available is still read whole. */
    @Test
    @Config(shadows = QuietClosePfd.class)
    public void fileReadWholeWhenAvailableUndercounts() throws Exception {
        // /proc/version is read from the host, and the contents are compared with a direct read,
        // so this test needs a Linux host.
        File f = new File("/proc/version");
        assertArrayEquals(Files.readAllBytes(f.toPath()), CommonTools.readParcelFile(RuntimeEnvironment.getApplication(), Uri.fromFile(f)));
    }
}
