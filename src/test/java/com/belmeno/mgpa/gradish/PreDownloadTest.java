/*
 * Checks the pre-download queries against FakeProvider, one ContentProvider class registered under
 * whatever authority each test needs. The provider logs every query, call and delete into the
 * static requests list. Each test sets the device manufacturer through ShadowBuild, registers the
 * provider and installs packages into Robolectric's package manager. It then asserts both the
 * SDK's answers and the exact provider traffic. Reports are read back from RecordingAnalytics by
 * event name, and setUp empties requests because the list is shared by all provider instances and
 * outlives a test.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.belmeno.mgpa.download.BgPreDownloadHelper;
import com.belmeno.mgpa.report.RecordingAnalytics;
import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Pre-download queries: vivo (B11), channel providers (B12), the Huawei market (B13). */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadTest {
    /**
     * Tests index into this list, so both the order and the count of entries matter.
     */
    static final List<String> requests = new ArrayList<>();

    /** Another app's provider. */
    public static class FakeProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The full URI is logged, query string included, so tests can check the parameters the
            // SDK sent.
            requests.add("query " + uri);
            String path = uri.getPath();
            if (path.endsWith("/files")) {
                MatrixCursor c = new MatrixCursor(new String[]{"md5", "fileUri", "state"});
                c.addRow(new Object[]{"abc", "content://x/partial", 1});
                c.addRow(new Object[]{"ABC", "content://x/done", 2});
                return c;
            }
            // Any other path answers one value column holding 1, which the switch and support
            // checks in these tests read as true.
            MatrixCursor c = new MatrixCursor(new String[]{"value"});
            c.addRow(new Object[]{1});
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Logs the method plus, when extras exist, their action entry or else their result
            // entry; for example, a submitResAction call with action BEGIN logs call
            // submitResAction BEGIN.
            requests.add("call " + method + (extras == null ? "" : " " + extras.get(extras.containsKey("action") ? "action" : "result")));
            Bundle b = new Bundle();
            // Every call gets the same bundle: return code 0, three URIs and three lengths but
            // only two names, so c.pak has no match.
            b.putInt("returnCode", 0);
            b.putStringArray("fileUris", new String[]{"content://hw/a", "content://hw/b", "content://hw/c"});
            b.putLongArray("fileLengths", new long[]{1, 2, 3});
            b.putStringArray("fileNames", new String[]{"a.pak", "b.pak"});
            return b;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Logs the delete and returns a count of two rows, which the mover test sees as
            // success.
            requests.add("delete " + uri);
            return 2;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        // requests is static, so it is cleared here, or entries from an earlier test would shift
        // the indexes.
        requests.clear();
        AppUtil.init(RuntimeEnvironment.getApplication());
        RecordingAnalytics.use();
    }

    /**
     * Registers a package with the package manager shadow; metaData sits on its ApplicationInfo,
     * where the first test puts its support flag, and versionCode feeds the market version check.
     */
    private static void install(String pkg, int versionCode, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // B11: on a vivo device the switch and support come from vivo's provider and app; reported once.
    @Test
    public void vivoStateAndSupport() {
        // This manufacturer string selects the provider path; another value sends requests to the
        // vendor bridge, as the next test shows.
        ShadowBuild.setManufacturer("vivo");
        Robolectric.setupContentProvider(FakeProvider.class, "com.vivo.game.idle.predownload");
        Bundle meta = new Bundle();
        meta.putInt("SUPPORT_TGPA_DOWNLOAD", 1);
        install("com.vivo.game", 1, meta);

        // The state query goes to pre_download with query=switchStatus and the app's package name,
        // and the provider's value 1 becomes true.
        assertEquals("{\"state\":true}", VivoPreDownload.handleRequest("{\"action\":\"getState\"}"));
        assertEquals("query content://com.vivo.game.idle.predownload/pre_download?query=switchStatus&pkgName="
                + RuntimeEnvironment.getApplication().getPackageName(), requests.get(0));
        assertEquals("{\"state\":true}", VivoPreDownload.handleRequest("{\"action\":\"isSupport\"}"));
        // Text that is not JSON answers -1.
        assertEquals("-1", VivoPreDownload.handleRequest("not json"));

        // Two calls give two reports, the first with support, pre-download and an empty err_code,
        // the second with is_support false; the final request count shows no repeated queries.
        VivoPreDownload.checkAndReport();
        VivoPreDownload.checkAndReport();
        List<Map<String, String>> reports = RecordingAnalytics.named("VMP_PRE_DOWNLOAD");
        assertEquals(2, reports.size());
        assertEquals("true", reports.get(0).get("is_support"));
        assertEquals("true", reports.get(0).get("is_pre_download"));
        assertEquals("", reports.get(0).get("err_code"));
        assertEquals("false", reports.get(1).get("is_support"));
        assertEquals(2, requests.size()); // the queries ran once
    }

    // B11: elsewhere the vendor bridge answers; without vivo's app the support query fails.
    @Test
    public void otherDevicesAskTheVendorBridge() {
        // With another manufacturer, VendorBridgeHelper answers, so the test only checks that both
        // give the same answer.
        ShadowBuild.setManufacturer("xiaomi");
        assertEquals(VendorBridgeHelper.getPreDownloadSwitch("{\"action\":\"getState\"}"),
                VivoPreDownload.handleRequest("{\"action\":\"getState\"}"));
        // No package carrying the support flag is installed, so the support state is -1.
        assertEquals("-1", VivoPreDownload.getTgpaSupportState());
    }

    // B12: the cloud config's channel gets a mover that answers through the channel's provider.
    @Test
    public void channelMoverThroughItsProvider() {
        // test.mover is the authority that every URI of the first channel points at.
        Robolectric.setupContentProvider(FakeProvider.class, "test.mover");
        // A channel with no URIs is still accepted; parse returns an enum, which is compared by
        // name.
        assertEquals("VMP_SUCCESS", new CloudConfigParser().parse("{\"preDownloadChannels\":[{\"channel\":\"ch\","
                + "\"providerUri\":\"content://test.mover\",\"supportUri\":\"content://test.mover/support\","
                + "\"preDownloadUri\":\"content://test.mover/files\",\"deleteUri\":\"content://test.mover/delete\"},"
                + "{\"channel\":\"empty\"}]}").name());
        // Rebuilds the movers from the parsed channels in config order, so index 0 is ch and index
        // 1 is empty.
        BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
        List<PreDownloader> movers = BgPreDownloadHelper.getInstance().getPreDownloaders();
        assertEquals(2, movers.size());
        PreDownloader mover = movers.get(0);
        assertEquals("ch", mover.getChannel());
        // Support comes from the supportUri query, which is requests[0]; the file lookup that
        // follows is therefore requests[1].
        assertTrue(mover.isSupportPreDownload());
        assertEquals("content://x/done", mover.getPreDownloadFilePath("abc", "f.pak"));
        assertEquals("query content://test.mover/files?md5=abc", requests.get(1));
        // An md5 with no row, like a channel with no URIs, answers the string none rather than
        // null.
        assertEquals("none", mover.getPreDownloadFilePath("zzz", "g.pak"));
        // The names go to the deleteUri as repeated file parameters; a null list returns false.
        assertTrue(mover.deleteFiles(Arrays.asList("a", "b")));
        assertEquals("delete content://test.mover/delete?file=a&file=b", requests.get(requests.size() - 1));
        assertFalse(mover.deleteFiles(null));

        PreDownloader empty = movers.get(1);
        assertFalse(empty.isSupportPreDownload());
        assertEquals("none", empty.getPreDownloadFilePath("abc", "f"));
    }

    // B13: on a Huawei device the market's reporter comes with the providers.
    @Test
    public void huaweiMarketFilesAndReports() {
        // An upper-case manufacturer string still selects the market path, whose provider
        // authority is registered next.
        ShadowBuild.setManufacturer("HUAWEI");
        Robolectric.setupContentProvider(FakeProvider.class, "com.huawei.appgallery.game.CONTENT_URI");
        BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
        PreDownloader market = BgPreDownloadHelper.getInstance().getPreDownloaders().get(0);
        assertEquals("huawei", market.getManufacturer());
        // Names pair with URIs by position: b.pak is the second name and gets the second URI,
        // while c.pak is not among the names and answers none.
        assertEquals("content://hw/b", market.getPreFileUri("map", "b.pak"));
        assertEquals("none", market.getPreFileUri("map", "c.pak"));
        // Both lookups share a single queryDetail call, so the detail is fetched once and reused.
        assertEquals(1, requests.size()); // queried once
        // BEGIN and END follow the true and false arguments; the two reportUpdateResult calls add
        // only one submitUpdateResult entry, with result 0.
        market.reportResAction(true);
        market.reportResAction(false);
        market.reportUpdateResult(false);
        market.reportUpdateResult(true);
        assertEquals(Arrays.asList("call queryDetail", "call submitResAction BEGIN", "call submitResAction END",
                "call submitUpdateResult 0"), requests);

        // Without the market package, support is false; version 120101301 is still refused and
        // 120101302 accepted, so the minimum lies between them, and each check uses a new
        // reporter.
        assertFalse(market.isAppMarketSupported());
        install("com.huawei.appmarket", 120101301, null);
        assertFalse(new HuaweiResourceReporter().isAppMarketSupported());
        install("com.huawei.appmarket", 120101302, null);
        assertTrue(new HuaweiResourceReporter().isAppMarketSupported());
    }
}
