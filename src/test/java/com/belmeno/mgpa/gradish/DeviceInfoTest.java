/*
 * Checks the device identifiers the SDK derives. The uid and xid come from a native library
 * installed through MGPANative.provide, and the OAID from a fake module installed through
 * OaidSdk.provide. The unique id is also checked, along with ROM, model and storage values read
 * through Robolectric shadows. Failures come back as negative codes in strings, and each test
 * traces which code a case gives. Many of these values are cached in static fields, so setUp
 * clears them by reflection and tearDown removes both providers.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayDeque;
import java.util.Deque;

/** Device ids (B16), the OAID (B17), ROM, model and storage (B18). */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * "AB" followed by 64 hex digits, 66 characters in all; getUidPrefix later returns the first
     * two.
     */
    static final String ID = "AB" + "0123456789abcdef".repeat(4);
    /**
     * Each entry is {code, value}, used in order by the fake module's requests.
     */
    private final Deque<Object[]> oaidAnswers = new ArrayDeque<>();
    private int oaidRequests = 0;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        AppUtil.init(RuntimeEnvironment.getApplication());
        SdkTestSupport.set(DeviceIdProvider.class, "cachedUid", null);
        SdkTestSupport.set(DeviceIdProvider.class, "cachedXid", null);
        // Restores the cached OAID to "-1" and clears the request state, so every test starts with
        // no OAID taken.
        SdkTestSupport.set(OaidManager.class, "oaid", "-1");
        SdkTestSupport.set(OaidManager.class, "requested", false);
        SdkTestSupport.set(OaidManager.class, "attempts", 0);
        TDMReport.getInstance().setDeviceInfo("OAID", null);
        SdkState.setRomVersion(null);
        SdkState.setRomDisplayId(null);
        DeviceInfoHelper.setUniqueId(null);
    }

    @After
    public void tearDown() {
        MGPANative.provide(null);
        OaidSdk.provide(null);
    }

    private void oaidModule() {
        OaidSdk.provide(new OaidSdk.Module() {
            public void init() { }
            public void requestOaid(Context context, OaidCallback callback) {
                oaidRequests++;
                // poll returns null once the queue is empty, so a test must queue one answer for
                // each request it expects.
                Object[] a = oaidAnswers.poll();
                callback.onResult((Integer) a[0], (String) a[1]);
            }
        });
    }

    // B16: uid and xid from the native library, with the codes of each failure.
    @Test
    public void deviceIdsAndTheirCodes() {
        // No native library is provided yet.
        assertEquals("-9", DeviceIdProvider.getUid());
        assertEquals("-1", DeviceIdProvider.getUidPrefix());
        MGPANative.provide(new MGPANative.Library() {
            public String yje_v8(Context c) { return ID; }
            public String zkf_v8(Context c) { return "short"; }
        });
        // With the library present but the uid and xid switches off, both calls answer -13.
        assertEquals("-13", DeviceIdProvider.getUid());
        assertEquals("-13", DeviceIdProvider.fetchXid());
        CloudConfig.uidEnabled = true;
        CloudConfig.xidEnabled = true;
        // getUid returns the id without its two-character prefix, while fetchUid keeps all 66
        // characters.
        assertEquals(ID.substring(2), DeviceIdProvider.getUid());
        assertEquals(ID, DeviceIdProvider.fetchUid());
        assertEquals("AB", DeviceIdProvider.getUidPrefix());
        assertEquals(ID.substring(2), SharedPrefUtil.get("UIDV8", ""));
        // The library's five-character second answer gives -12 and no prefix.
        assertEquals("-12", DeviceIdProvider.getXid());
        assertEquals("-1", DeviceIdProvider.getXidPrefix());

        assertNull(DeviceIdentity.getUniqueId());
        DeviceInfoHelper.setUniqueId("vendor-id");
        assertEquals("vendor-id", DeviceIdentity.getUniqueId());
        // No OAID has been fetched yet, so the token reports the waiting status.
        assertEquals(OaidStatus.WAITING_TO_GET.getValue(), DeviceIdentity.getDeviceToken());
    }

    // B17: the SDK's start asks the OAID module once; the value is cached and goes to the TDM report.
    @Test
    public void oaidAtStartCachedAndReported() throws Exception {
        oaidModule();
        oaidAnswers.add(new Object[]{OaidStatus.SUCCESS.code, "oaid-0001"});
        oaidAnswers.add(new Object[]{9, "failed"});
        // The oaid switch must be on for start to ask the module.
        new CloudConfigParser().parse("{\"switches\":{\"oaid\":true}}");
        SdkTestSupport.start();
        assertEquals("oaid-0001", DeviceIdentity.getDeviceToken());
        assertEquals("oaid-0001", SharedPrefUtil.get("OAID", null));
        assertEquals("oaid-0001", TDMReport.getInstance().getDeviceInfo("OAID"));
        assertEquals(1, oaidRequests);
        // a later failed request falls back to the cached value
        OaidManager.requestOaid();
        assertEquals("oaid-0001", OaidManager.getCachedOaid());
        assertEquals("oaid-0001", OaidManager.getOaidWithRetry());
    }

    // B17: without the module, with the cloud switch off, and after three failed tries.
    @Test
    public void oaidStatusesAndRetries() {
        // -2 with no module installed, then -3 with a module but the oaid switch off; neither case
        // consumes an answer.
        assertEquals("-2", OaidManager.getOaidWithRetry());
        oaidModule();
        assertEquals("-3", OaidManager.getOaidWithRetry());
        CloudConfigSections.getInstance().cloudConfig.oaidEnabled = true;
        for (int i = 0; i < 3; i++) {
            oaidAnswers.add(new Object[]{7, "no"});
        }
        // Each failure returns its own code while tries remain.
        assertEquals("7", OaidManager.getOaidWithRetry());
        assertEquals("7", OaidManager.getOaidWithRetry());
        assertEquals("7", OaidManager.getOaidWithRetry());
        // After three failures no further request is made, as the count of 3 shows, and -4 is
        // returned.
        assertEquals("-4", OaidManager.getOaidWithRetry());
        assertEquals(3, oaidRequests);
        // Failed results never reach the TDM report.
        assertNull(TDMReport.getInstance().getDeviceInfo("OAID"));
    }

    // B18: ROM names from the vendor's properties the cloud config names, else the build's.
    @Test
    public void romModelAndStorage() throws Exception {
        assertNull(RomVersionHelper.getRomVersion());
        ShadowSystemProperties.override("ro.vendor.rom", "MyOS 4.0");
        ShadowSystemProperties.override("ro.build.display.id", "build-77");
        // Names ro.vendor.rom for the ROM and an unset property for the software version.
        new CloudConfigParser().parse("{\"" + TgpaConstants.TAG + "_versionPropertyConfig\":{\"rom\":\"ro.vendor.rom\",\"software\":\"ro.vendor.none\"}}");
        assertEquals("MyOS 4.0", RomVersionHelper.getRomVersion());
        // The software property is unset, so the display id comes from ro.build.display.id.
        assertEquals("build-77", RomVersionHelper.getRomDisplayId());
        ShadowSystemProperties.override("ro.vendor.rom", "MyOS 5.0");
        assertEquals("MyOS 4.0", RomVersionHelper.getRomVersion()); // cached
        assertEquals(Build.MODEL, DeviceModel.getModel());

        // 100 total, 20 free and 10 available blocks; the available bytes follow the 10, not the
        // 20.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
        Environment.getExternalStorageDirectory().mkdirs();
        StorageInfo storage = StorageInfo.getInstance();
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, storage.getExternalTotalBytes());
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, storage.getExternalAvailableBytes());
        assertEquals(-1L, storage.getInternalTotalBytes()); // no data directory under the test
    }
}
