package com.belmeno.mgpa.gradish;

import static org.junit.Assert.*;

import com.belmeno.mgpa.report.RecordingAnalytics;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The startup report of the APK's signing-block ids (B19) and the zip record helpers (B25). */
@RunWith(RobolectricTestRunner.class)
public class StartupReporterTest {
    static final int ID_A = 1868786530;
    static final int ID_B = -2012129793;
    static final int ID_SKIP = 1903261812;

    /** An analytics module whose first send fails. */
    public static class FailingAnalytics {
        static final List<Integer> modes = new CopyOnWriteArrayList<>();

        public static FailingAnalytics getInstance() {
            return new FailingAnalytics();
        }

        public void reportEvent(int mode, String name, Map<String, String> data) {
            modes.add(mode);
            if (modes.size() == 1) {
                throw new IllegalStateException("offline");
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        SdkTestSupport.set(StartupReporter.class, "hasReported", false);
    }

    /** A zip (with an optional comment) whose signing block holds the given id/value pairs. */
    static File apk(String comment, Object... idValues) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write("dex".getBytes(StandardCharsets.UTF_8));
            out.setComment(comment);
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer eocd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int eocdPos = bytes.length - 22 - comment.length();
        int cdOffset = eocd.getInt(eocdPos + 16);
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (int i = 0; i < idValues.length; i += 2) {
            byte[] v = ((String) idValues[i + 1]).getBytes(StandardCharsets.UTF_8);
            pairs.write(ByteBuffer.allocate(12 + v.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(4 + v.length).putInt((Integer) idValues[i]).put(v).array());
        }
        long size = pairs.size() + 24;
        byte[] block = idValues.length == 0 ? new byte[0] : ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(size).put(pairs.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).array();
        eocd.putInt(eocdPos + 16, cdOffset + block.length);
        File file = File.createTempFile("app", ".apk", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, cdOffset);
            out.write(block);
            out.write(bytes, cdOffset, bytes.length - cdOffset);
        }
        return file;
    }

    private static void report(File apk) throws Exception {
        SdkTestSupport.set(StartupReporter.class, "hasReported", false);
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        StartupReporter.reportStartup();
        waitReported();
    }

    private static void waitReported() throws InterruptedException {
        for (int i = 0; i < 500 && !StartupReporter.isReported(); i++) {
            Thread.sleep(10);
        }
        assertTrue(StartupReporter.isReported());
    }

    // B19: the SDK's start runs the report; the APK's ids give one report with the payload.
    @Test
    public void startupReportOfTheSigningBlockIds() throws Exception {
        SdkTestSupport.start();
        waitReported(); // no APK path under the test: nothing to report
        assertEquals(0, RecordingAnalytics.named("VMP_WM_REPORT").size());

        report(apk("", ID_A, "hash-a", 7, "other"));
        List<Map<String, String>> reports = RecordingAnalytics.named("VMP_WM_REPORT");
        assertEquals(1, reports.size());
        Map<String, String> p = reports.get(0);
        assertEquals("hash-a", p.get("hash"));
        assertEquals("null", p.get("hash_b"));
        assertEquals("409", p.get("version_code"));
        assertEquals("Android", p.get("plat_type"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), p.get("bundle_id"));
        assertEquals("-9", p.get("uid"));
        assertEquals(SdkState.getInstallSign(), p.get("install_sign"));

        StartupReporter.reportStartup(); // reported already
        report(apk("", ID_SKIP, "x", ID_B, "hash-b")); // the excluding id
        report(apk("", 7, "other")); // no ids
        assertEquals(1, RecordingAnalytics.named("VMP_WM_REPORT").size());
    }

    // B19: a failed send is followed by one with mode 2, then, a second later, mode 1 again.
    @Test
    public void failedReportIsRetried() throws Exception {
        AppUtil.init(RuntimeEnvironment.getApplication());
        Reporter.init("appid", false, FailingAnalytics.class.getName());
        report(apk("", ID_B, "hash-b"));
        assertEquals("[1, 2, 1]", FailingAnalytics.modes.toString());
    }

    // B25: the end record is found with and without a comment; FileHashUtil reads through it.
    @Test
    public void zipEndRecordAndPair() throws Exception {
        for (String comment : new String[]{"", "a comment with PK\u0005\u0006 inside"}) {
            File f = apk(comment, ID_A, "v");
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                Pair<ByteBuffer, Long> eocd = ZipEndRecord.findEndOfCentralDirectory(raf);
                assertEquals(f.length() - 22 - comment.length(), (long) eocd.getSecond());
                assertEquals(ZipEndRecord.ZIP_EOCD_REC_SIG, eocd.getFirst().getInt(0));
                assertEquals(comment.length(), ZipEndRecord.readUnsignedShort(eocd.getFirst(), 20));
                long cd = ZipEndRecord.getCentralDirectoryOffset(eocd.getFirst());
                assertEquals(eocd.getSecond() - cd, ZipEndRecord.getCentralDirectorySize(eocd.getFirst()));
                assertFalse(ZipEndRecord.hasZip64Locator(raf, eocd.getSecond()));
            }
            assertEquals("v", FileHashUtil.findHash(f, ID_A));
            assertNull(FileHashUtil.findHash(f, ID_B));
        }
        assertNull(FileHashUtil.findHash(apk(""), ID_A));
        try {
            ZipEndRecord.checkLittleEndian(ByteBuffer.allocate(4));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(4294967295L, ZipEndRecord.readUnsignedInt(ByteBuffer.wrap(new byte[]{-1, -1, -1, -1}), 0));
        assertEquals(Pair.of("a", 1L), Pair.of("a", 1L));
        assertEquals(Pair.of("a", 1L).hashCode(), Pair.of("a", 1L).hashCode());
        assertFalse(Pair.of("a", 1L).equals(Pair.of("a", 2L)));
    }
}
