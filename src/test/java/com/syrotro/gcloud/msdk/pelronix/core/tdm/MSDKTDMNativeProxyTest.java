/*
 * Drives MSDKTDMNativeProxy and inspects the calls recorded by TDataMaster.getInstance().
 * initialize is recorded at once, but each report arrives later from another thread, so the test
 * polls the record list. Each record is an array whose first element names the TDataMaster call
 * and whose later elements hold its arguments.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.tdatamaster.tdm.TDataMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MSDKTDMNativeProxyTest {

    /**
     * Polls every 10 ms for up to 500 tries, about five seconds, then asserts the exact count and
     * returns the newest record.
     */
    private static Object[] awaitRecord(List<Object[]> records, int count) throws InterruptedException {
        for (int i = 0; i < 500 && records.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, records.size());
        return records.get(count - 1);
    }

    /** J8: initialize, then each report reaches TDataMaster from its own thread. */
    @Test
    public void reportsReachTDataMaster() throws Exception {
        List<Object[]> records = TDataMaster.getInstance().getRecords();
        // Clearing first makes index 0 the initialize record.
        records.clear();
        assertTrue(MSDKTDMNativeProxy.initialize(RuntimeEnvironment.getApplication()));
        assertEquals("initialize", records.get(0)[0]);

        Map<String, String> info = Collections.singletonMap("k", "v");
        MSDKTDMNativeProxy.reportEvent(1, "login", info);
        Object[] ev = awaitRecord(records, 2);
        assertEquals("reportEvent", ev[0]);
        assertEquals(1, ev[1]);
        assertEquals("login", ev[2]);
        assertSame(info, ev[3]);

        MSDKTDMNativeProxy.reportBinary(2, "bin", "abc");
        Object[] bin = awaitRecord(records, 3);
        assertEquals("reportBinary", bin[0]);
        assertEquals("bin", bin[2]);
        assertArrayEquals("abc".getBytes(), (byte[]) bin[3]);
        // Element 4 is the byte length: three for "abc".
        assertEquals(3, bin[4]);

        File f = new File(Files.createTempDirectory("tdm").toFile(), "r.bin");
        Files.write(f.toPath(), new byte[]{9, 8});
        MSDKTDMNativeProxy.reportFile(3, "file", f.getPath());
        Object[] file = awaitRecord(records, 4);
        assertEquals("file", file[2]);
        assertArrayEquals(new byte[]{9, 8}, (byte[]) file[3]);
        assertEquals(2, file[4]);

        // A missing file reports nothing.
        MSDKTDMNativeProxy.reportFile(3, "none", new File(f.getParentFile(), "none").getPath());
        // With no record to wait for, a fixed sleep gives a stray report time to land before the
        // count is checked.
        Thread.sleep(200);
        assertEquals(4, records.size());
    }
}
