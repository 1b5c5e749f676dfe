/*
 * Checks MSDKFile under Robolectric. It covers reading an asset as text, and writing base64 text
 * to a file as decoded bytes, then reading it back both as raw bytes and as base64. It also covers
 * the empty string, null or false each helper returns on bad input. Fresh temp directories from
 * Files keep the runs apart.
 */
package com.syrotro.gcloud.msdk.pelronix.core.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MSDKFileTest {

    /** J7: asset text, and a base64 round trip through a file. */
    @Test
    public void readAssetAndFileRoundTrip() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(MSDKFile.readAsset(ctx, "MSDKConfig.ini").contains("MSDK_GAME_ID"));

        File f = new File(Files.createTempDirectory("msdkfile").toFile(), "data.bin");
        // Bytes 0 and 0xff check that the round trip keeps values outside printable text.
        byte[] data = {0, 1, 2, (byte) 0xff, 'a'};
        assertTrue(MSDKFile.writeFile(f.getPath(), Base64.encodeToString(data, Base64.DEFAULT)));
        assertArrayEquals(data, MSDKFile.readFileWithReturnByte(f.getPath()));
        // readFile returns the contents as base64, so decoding it must give back the original
        // bytes.
        assertArrayEquals(data, Base64.decode(MSDKFile.readFile(f.getPath()), Base64.DEFAULT));
    }

    @Test
    public void errorsGiveEmptyOrNull() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("", MSDKFile.readAsset(ctx, "no-such.ini"));
        assertEquals("", MSDKFile.readAsset(null, "MSDKConfig.ini"));
        assertEquals("", MSDKFile.readAsset(ctx, ""));
        File dir = Files.createTempDirectory("msdkfile").toFile();
        String missing = new File(dir, "missing").getPath();
        assertEquals("", MSDKFile.readFile(missing));
        assertNull(MSDKFile.readFileWithReturnByte(missing));
        assertNull(MSDKFile.readFileWithReturnByte(""));
        // A directory path also gives null.
        assertNull(MSDKFile.readFileWithReturnByte(dir.getPath()));
        // The parent folders do not exist and writeFile returns false instead of creating them.
        assertFalse(MSDKFile.writeFile(new File(dir, "no/dir/f").getPath(), "AAAA"));
        // Bad base64: the file is opened (emptied) before decoding fails.
        File bad = new File(dir, "bad");
        assertFalse(MSDKFile.writeFile(bad.getPath(), "A"));
        assertEquals(0, bad.length());
    }
}
