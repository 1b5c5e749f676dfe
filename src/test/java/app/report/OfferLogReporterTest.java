/*
 * Checks the offer log reporter against a local MockWebServer. The report host is injected through
 * the app's manifest meta-data, and each report is a GET carrying the offer id and the URL-encoded
 * log URL. A refused response moves on to the next path, and nothing is sent without both an offer
 * id and a URL. Success is detected by polling the log, because sending happens off the calling
 * thread.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.tencent.midas.data.APPluginDataInterface;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OfferLogReporterTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which the meta-data below then points to.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("MIDAS_REPORT_HOST", "http://127.0.0.1:" + server.getPort());
        // The reporter takes its host from this meta-data entry, so the entry is set before any
        // test builds a reporter.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() throws Exception {
        // The offer id is static, so it is reset to keep one test's id out of the next.
        APPluginDataInterface.setOfferId("");
        server.shutdown();
    }

    /**
     * Polls for up to five seconds for the success line, because the request and its answer are
     * handled on another thread.
     */
    private boolean reportOkLogged() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (ShadowLog.getLogsForTag("MidasPlugin.jar APDataReportAns").stream()
                    .anyMatch(l -> l.msg.equals("report ok"))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void recordLogUrlSendsOneReportAndLogsTheAnswer() throws Exception {
        APPluginDataInterface.setOfferId("1450001");
        server.enqueue(new MockResponse().setBody("{\"ret\":0}"));
        new OfferLogReporter().recordLogUrl("https://log.example/a?b=1");
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", req.getMethod());
        // The whole log URL is URL-encoded and sent as a parameter name with an empty value, after
        // offer_id.
        assertEquals("/cgi-bin/log_data.fcg?offer_id=1450001&https%3A%2F%2Flog.example%2Fa%3Fb%3D1=", req.getPath());
        assertTrue(reportOkLogged());
        // A single request shows that a good answer stops any further paths.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void refusedPathsAreTriedInTurn() throws Exception {
        APPluginDataInterface.setOfferId("7");
        // The first path answers 500, so the reporter must move on and succeed with the second
        // answer, making two requests in all.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("ok"));
        new OfferLogReporter().recordLogUrl("u");
        assertTrue(reportOkLogged());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void withoutOfferIdOrUrlNothingIsSent() throws Exception {
        // No offer id is set yet for this call, and the next call has an empty URL, so neither may
        // reach the server within 300 ms.
        new OfferLogReporter().recordLogUrl("u");
        APPluginDataInterface.setOfferId("7");
        new OfferLogReporter().recordLogUrl("");
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }
}
