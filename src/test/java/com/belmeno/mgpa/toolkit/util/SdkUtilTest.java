/*
 * Checks SdkUtil's file helpers against the Robolectric app's external files directory. The debug
 * log is made only once the Log directory exists, and backups rotate old logs into numbered files.
 * Test mode turns on when a marker file sits in the cache directory, and the domain comes from
 * AppConfig's loaded file. AESdecrypt answers empty when no native key is present.
 */
package com.belmeno.mgpa.toolkit.util;

import static org.junit.Assert.*;

import com.belmeno.mgpa.gradish.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {
    private File logDir;

    @Before
    public void setUp() {
        AppUtil.init(RuntimeEnvironment.getApplication());
        // The directory is named here but not created, so the first createNewDebugLogFile finds it
        // missing.
        logDir = new File(SdkUtil.getLogDir());
    }

    @After
    public void tearDown() {
        // The print path is cleared so a later test doesn't write into this test's log file.
        LogUtil.setPrintFilePath(null);
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void debugLogFileIsCreatedAndRotated() throws Exception {
        String base = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        assertEquals(base + "/TGPA/Log/vmpdebug.log", SdkUtil.getDefaultDebugLogFile());
        assertEquals(base + "/TGPA/PreDownload", SdkUtil.getPreDownloadDir());
        // without the Log directory no file can be made
        SdkUtil.createNewDebugLogFile();
        assertFalse(LogUtil.isDebugLogOpen());

        assertTrue(logDir.mkdirs());
        SdkUtil.createNewDebugLogFile();
        File log = new File(SdkUtil.getDefaultDebugLogFile());
        assertTrue(log.exists());
        assertTrue(LogUtil.isDebugLogOpen());
        LogUtil.print("first run");
        // The asserts show the rotation: the first backup moves the "first run" log to
        // vmpdebug-1.log; the second shifts that file to vmpdebug-2.log and moves "second run" to
        // vmpdebug-1.log, leaving no current log.
        SdkUtil.backupOldDebugLogFile();
        write(log, "second run");
        SdkUtil.backupOldDebugLogFile();
        assertFalse(log.exists());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(logDir, "vmpdebug-2.log").toPath())).contains("first run"));
        assertTrue(new File(logDir, "vmpdebug-1.log").exists());
        // a new file replaces an old one
        write(log, "old");
        // An existing log file is replaced by an empty one, not appended to.
        SdkUtil.createNewDebugLogFile();
        assertEquals(0, log.length());
    }

    @Test
    public void testModeFollowsTheLocalFileAndDomainTheIni() throws Exception {
        assertFalse(SdkUtil.enableTestModeByLocalFile());
        new File(SdkUtil.getCacheDir()).mkdirs();
        write(new File(SdkUtil.getCacheDir(), "vmpdebug"), "");
        assertTrue(SdkUtil.enableTestModeByLocalFile());

        // The singleton is cleared by reflection so getInstance builds a fresh AppConfig and
        // loadConfigFile runs again after test mode is on.
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.getInstance().loadConfigFile();
        assertEquals("http://127.0.0.1:8080", SdkUtil.getDomain());
    }

    @Test
    public void hiddenStringsAnswerEmptyWithoutTheNativeKey() {
        // With no native key this input answers an empty string rather than throwing.
        assertEquals("", SdkUtil.AESdecrypt("c29tZXRoaW5n"));
    }
}
