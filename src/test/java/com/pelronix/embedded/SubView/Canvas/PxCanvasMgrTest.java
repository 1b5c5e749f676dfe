/*
 * Tests the PxCanvasMgr singleton: how it hands out font and image ids, default font values, raw
 * pixel uploads in three formats, and registering a font family from a local file or over HTTP.
 * setUp starts PxEmbedMgr. tearDown stops any local HTTP server, shuts the manager down and runs
 * the main looper so posted work does not leak into the next test. A local font registration
 * finishes before it returns. A remote one finishes later on the main looper, so waitFor polls the
 * callback list while running that looper.
 */
package com.pelronix.embedded.SubView.Canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PxCanvasMgrTest {
    private Activity act;
    /**
     * Set only by the remote-font test, which is why tearDown checks it for null.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // StartUp is expected to return 0 here.
        assertEquals(0, PxEmbedMgr.StartUp(act, 20));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        PxEmbedMgr.ShutDown();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] fontBytes() throws Exception {
        // Reads the whole bundled test font that both registration tests write or serve.
        try (InputStream in = PxCanvasMgrTest.class.getResourceAsStream("/com/pelronix/a.ttf")) {
            return in.readAllBytes();
        }
    }

    // F10
    @Test
    public void fontsAndImagesGetIdsThatAreReusedOnceFreed() {
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();
        assertSame(mgr, PxCanvasMgr.Ptr());
        // Fonts and images draw from one shared id sequence. Font 1, image 2 and font 3 are
        // created; after 1 and 2 are freed, the image gets 1 back, the next font gets 2, and the
        // font after that gets the new id 4 because 3 is still held.
        int f1 = mgr.CreateFont("serif", 20, 400, 0, EPxFontStyle.EPxFontStyleNormal);
        int i2 = mgr.CreateImage("");
        int f3 = mgr.CreateFont("serif", 20, 700, 0, EPxFontStyle.EPxFontStyleItalic);
        assertEquals(List.of(1, 2, 3), List.of(f1, i2, f3));
        assertTrue(mgr.DeleteFont(f1));
        assertTrue(mgr.DeleteImage(i2));
        assertEquals(1, mgr.CreateImage(""));
        assertEquals(2, mgr.CreateFont("sans", 12, 400, 0, EPxFontStyle.EPxFontStyleNormal));
        assertEquals(4, mgr.CreateFont("sans", 12, 400, 0, EPxFontStyle.EPxFontStyleNormal));
        // The live fonts are 2, 3 and 4, since id 1 went to an image.
        assertEquals(3, mgr.GetAllFont().size());
        assertEquals("sans", mgr.GetFontById(2).GetFontName());

        assertEquals(20f, mgr.GetFontById(f3).mPaint.getTextSize(), 0f);
        // Weight 700 with the italic style gives a bold italic typeface; weight 400 with the
        // normal style gives a plain one.
        assertEquals(Typeface.BOLD_ITALIC, mgr.GetFontById(f3).mPaint.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, mgr.GetFontById(2).mPaint.getTypeface().getStyle());
        assertTrue(mgr.GetFontDrawSpaces(f3));
        assertTrue(mgr.TextWidth(f3, "abcd") > mgr.TextWidth(f3, "ab"));

        assertEquals("default", mgr.DefaultFontName());
        assertEquals(16, mgr.DefaultFontSize());
        assertEquals("default", mgr.GetDefaultFont().GetFontName());
        // 12 points come out as 16 pixels, a factor of 4/3.
        assertEquals(16f, mgr.PtToPix(12), 0f);
        assertFalse(mgr.CheckSupport(EPxDrawCapabilitySupportType.EPxDrawCapabilityNone));

        // Destroy drops the singleton together with its id sequence, so the fresh instance starts
        // at id 1 again.
        PxCanvasMgr.Destroy();
        assertEquals(1, PxCanvasMgr.Ptr().CreateFont("sans", 12, 400, 0, EPxFontStyle.EPxFontStyleNormal));
    }

    @Test
    public void unknownIdsGiveZeroOrFalse() {
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();
        assertFalse(mgr.DeleteFont(9));
        assertFalse(mgr.DeleteImage(9));
        // The four metrics of an unknown font are summed, and the sum is checked to be 0.
        assertEquals(0, mgr.GetFontAscent(9) + mgr.GetFontDescent(9) + mgr.GetFontHeight(9) + mgr.GetFontXHeight(9));
        assertFalse(mgr.GetFontDrawSpaces(9));
        assertEquals(0f, mgr.TextWidth(9, "a"), 0f);
        assertEquals(0, mgr.GetImageWidth(9) + mgr.GetImageHeight(9));
        assertFalse(mgr.IsImageExternal(9));
        assertFalse(mgr.UpdateImage(9, 1, 1, 4, EPxPixelFormat.EPxPixelFormatRGBA8888, new byte[4]));
    }

    @Test
    public void imagesTakeRawPixels() {
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();
        int img = mgr.CreateImage("");
        assertFalse(mgr.IsImageExternal(img));
        assertEquals(0, mgr.GetImageWidth(img));
        // Two RGBA pixels stored in R, G, B, A byte order; the row stride of 8 is 2 pixels of 4
        // bytes.
        byte[] rgba = {1, 2, 3, 4, (byte) 0xff, 0, 0, (byte) 0x80};
        assertTrue(mgr.UpdateImage(img, 2, 1, 8, EPxPixelFormat.EPxPixelFormatRGBA8888, rgba));
        assertEquals(2, mgr.GetImageWidth(img));
        assertEquals(1, mgr.GetImageHeight(img));
        PxCanvasImage image = mgr.GetImageById(img);
        // Bitmap pixels read back as ARGB, so alpha 4 moves to the top byte: (1, 2, 3, 4) becomes
        // 0x04010203 and (ff, 0, 0, 80) becomes 0x80ff0000.
        assertEquals(0x04010203, image.mBitmap.getPixel(0, 0));
        assertEquals(0x80ff0000, image.mBitmap.getPixel(1, 0));
        // Two rows of 8 bytes are requested from an 8-byte array, and the update is refused.
        assertFalse(mgr.UpdateImage(img, 2, 2, 8, EPxPixelFormat.EPxPixelFormatRGBA8888, rgba));
        // The bytes e0 07 read little-endian are 0x07e0, all six green bits set, so the pixel
        // becomes opaque green. The PxCanvasImage fetched earlier sees the new pixels.
        assertTrue(mgr.UpdateImage(img, 1, 1, 2, EPxPixelFormat.EPxPixelFormatRGB565, new byte[] {(byte) 0xe0, 0x07}));
        assertEquals(0xff00ff00, image.mBitmap.getPixel(0, 0));
        // A8 carries only alpha, so 0x40 gives transparent-black 0x40000000.
        assertTrue(mgr.UpdateImage(img, 1, 1, 1, EPxPixelFormat.EPxPixelFormatA8, new byte[] {0x40}));
        assertEquals(0x40000000, image.mBitmap.getPixel(0, 0));
        // Any non-empty path marks the image as external, even when no file exists there.
        assertTrue(mgr.IsImageExternal(mgr.CreateImage("/no/such.png")));
    }

    @Test
    public void regFontRegistersTheFamilyAndLoadsALocalFile() throws Exception {
        File file = new File(act.getCacheDir(), "local.ttf");
        Files.write(file.toPath(), fontBytes());
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();
        int id = mgr.CreateFont("fam", 14, 400, 0, EPxFontStyle.EPxFontStyleNormal);
        List<Boolean> calls = new ArrayList<>();
        // For a local file the callback has already fired by the time RegFont returns, with no
        // waiting.
        assertTrue(mgr.RegFont(file.getPath(), "fam", "", EPxFontStyle.EPxFontStyleNormal, calls::add));
        assertEquals(List.of(true), calls);
        assertTrue(PxEmbedMgr.HasCustomFont("fam"));
        assertEquals(file.getPath(), PxEmbedMgr.GetCustomFontPath("fam"));
        // The loaded typeface is shared. The font of the family created earlier is switched to it,
        // and fonts created later for the family pick it up too.
        Typeface tf = PxCanvasMgr.GetLoadedFont(file.getPath());
        assertNotNull(tf);
        assertSame(tf, mgr.GetFontById(id).mPaint.getTypeface());
        int later = mgr.CreateFont("fam", 10, 400, 0, EPxFontStyle.EPxFontStyleNormal);
        assertSame(tf, mgr.GetFontById(later).mPaint.getTypeface());

        // Destroy also clears the static map of loaded fonts.
        PxCanvasMgr.Destroy();
        assertFalse(PxCanvasMgr.IsFontLoaded(file.getPath()));
    }

    // F11
    @Test
    public void remoteFontIsDownloadedIntoTheCacheAndApplied() throws Exception {
        byte[] font = fontBytes();
        AtomicInteger gets = new AtomicInteger();
        // Port 0 lets the system pick a free port. The handler serves the font only for
        // /fonts/a.ttf and answers every other path with 404 and no body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            gets.incrementAndGet();
            boolean ok = ex.getRequestURI().getPath().equals("/fonts/a.ttf");
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? font.length : -1);
            if (ok) {
                ex.getResponseBody().write(font);
            }
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/fonts/";
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();
        int id = mgr.CreateFont("fam", 14, 400, 0, EPxFontStyle.EPxFontStyleNormal);
        int other = mgr.CreateFont("other", 14, 400, 0, EPxFontStyle.EPxFontStyleNormal);
        Typeface otherTf = mgr.GetFontById(other).mPaint.getTypeface();

        List<Boolean> calls = new ArrayList<>();
        mgr.RegFont(base + "a.ttf", "fam", "", EPxFontStyle.EPxFontStyleNormal, calls::add);
        // The download finishes on another thread and its result is posted to the main looper, so
        // the test has to poll.
        waitFor(calls, 1);
        assertEquals(List.of(true), calls);
        // The downloaded file is stored under the cache path in font/, named after the last part
        // of the URL.
        File cached = new File(PxEmbedMgr.GetCachePath() + "/font/a.ttf");
        assertArrayEquals(font, Files.readAllBytes(cached.toPath()));
        assertTrue(PxCanvasMgr.IsFontLoaded(base + "a.ttf"));
        assertSame(PxCanvasMgr.GetLoadedFont(base + "a.ttf"), mgr.GetFontById(id).mPaint.getTypeface());
        // Fonts of another family keep their typeface.
        assertSame(otherTf, mgr.GetFontById(other).mPaint.getTypeface());
        assertEquals(base + "a.ttf", PxEmbedMgr.GetCustomFontPath("fam"));
        // The one registration makes two requests to the server.
        assertEquals(2, gets.get());

        // A 404 reports false and leaves the URL not loaded.
        mgr.RegFont(base + "missing.ttf", "fam2", "", EPxFontStyle.EPxFontStyleNormal, calls::add);
        waitFor(calls, 2);
        assertEquals(List.of(true, false), calls);
        assertFalse(PxCanvasMgr.IsFontLoaded(base + "missing.ttf"));
    }

    @Test
    public void aDownloadFailingBeforeItsFontNameIsReportedAsAFailure() throws Exception {
        // Executed with no arguments, the task fails and still reports false through its callback.
        new File(PxEmbedMgr.GetCachePath(), "font").mkdirs();
        List<Boolean> calls = new ArrayList<>();
        new RemoteFileDownloadTask("fam", calls::add).execute();
        waitFor(calls, 1);
        assertEquals(List.of(false), calls);
    }

    /**
     * Polls up to 500 times, 10 ms apart, running the main looper each round so posted callbacks
     * can fire. On timeout it returns quietly and the assertion that follows fails.
     */
    private static void waitFor(List<Boolean> calls, int n) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
