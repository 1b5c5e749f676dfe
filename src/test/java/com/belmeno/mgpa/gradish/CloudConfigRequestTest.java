/*
 * Runs the SDK against an HTTP server on the loopback address. Its handler records each request
 * URI and answers with the status and body fields, so a test changes the reply by assigning them.
 * setUp resets SDK state and points the SDK at the server by writing its port into the ini file.
 * Tests feed scene events through the SDK or a PreDownloadSceneListener, then check how many
 * requests arrived, whether the reply reached CloudConfig and CloudConfigSections, and whether the
 * cache file was written. The last test calls CloudConfigRequest directly to read the result code
 * for each failure.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** B3: a MAIN_UI or SCENE_LOAD scene fetches the cloud config from the local server, once a day. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigRequestTest {
    private HttpServer server;
    /**
     * A CopyOnWriteArrayList, since the server's handler thread adds entries while the test thread
     * reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile so that a value set by the test thread is seen by the handler thread.
     */
    private volatile int status = 200;
    private volatile String body = "{\"switches\":{\"bgPreDownload\":true},\"sceneInfo\":{\"title\":\"2\"}}";

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        // Port 0 lets the system pick a free port, which is read back below for the ini.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        server.start();
        // The TGPA_DOMAIN value is the base URL the request is sent to.
        SdkTestSupport.writeIni("TGPA_DOMAIN=http://127.0.0.1:" + server.getAddress().getPort() + "\n");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Background pre-download updates, as the debug log shows them. */
    private static long preDownloadUpdates() {
        // Counts log lines under the MGPA tag that carry exactly this message.
        return ShadowLog.getLogsForTag("MGPA").stream()
                .filter(l -> l.msg.equals("background pre-download task update requested.")).count();
    }

    @Test
    public void mainUiSceneFetchesAndAppliesTheConfigOnceADay() {
        IMGPAService sdk = SdkTestSupport.start();
        LogUtil.setPrintFilePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "debug.log"));
        // PLAYING does not fetch, so only the MAIN_UI event below produces the request.
        sdk.updateGameInfo(EventType.SCENE.getKey(), SceneName.PLAYING.getValue());
        sdk.updateGameInfo(EventType.SCENE.getKey(), SceneName.MAIN_UI.getValue());
        // Assertions follow flush, so the handling of both events is expected to have finished by
        // then.
        SdkTestSupport.flush();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("/cloudctrl?appid=appid&pkg="));
        assertTrue(CloudConfig.isBgPreDownloadEnabled());
        assertEquals("2", CloudConfigSections.getInstance().gameConfig.sceneInfo.getTitleScene());
        assertEquals(1, preDownloadUpdates());

        // The same day, so no second request is made, but the pre-download update runs again.
        sdk.updateGameInfo(EventType.SCENE.getKey(), SceneName.SCENE_LOAD.getValue());
        SdkTestSupport.flush();
        assertEquals(1, requests.size());
        assertEquals(2, preDownloadUpdates());
        assertTrue(CloudConfigParser.cacheFile().exists());
    }

    @Test
    public void theKeptConfigIsAppliedAtTheNextStart() throws Exception {
        SdkTestSupport.start();
        new PreDownloadSceneListener().onData(EventType.SCENE.getKey(), SceneName.MAIN_UI.getValue());
        // Reset clears the parsed config, as the null title below shows; the next start then
        // applies the cache file the download wrote, restoring "2".
        SdkTestSupport.reset();
        assertNull(CloudConfigSections.getInstance().gameConfig.sceneInfo.getTitleScene());
        SdkTestSupport.start();
        assertEquals("2", CloudConfigSections.getInstance().gameConfig.sceneInfo.getTitleScene());
    }

    @Test
    public void failedDownloadIsNotAppliedAndNotRetriedTheSameDay() {
        // Every reply now carries status 500.
        status = 500;
        SdkTestSupport.start();
        PreDownloadSceneListener listener = new PreDownloadSceneListener();
        listener.onData(EventType.SCENE.getKey(), SceneName.MAIN_UI.getValue());
        // The second call makes no request: a failed download still uses up the day.
        listener.onData(EventType.SCENE.getKey(), SceneName.MAIN_UI.getValue());
        assertEquals(1, requests.size());
        assertFalse(CloudConfig.isBgPreDownloadEnabled());
        assertFalse(CloudConfigParser.cacheFile().exists());
    }

    @Test
    public void resultCodesOfTheRequest() throws Exception {
        SdkTestSupport.start();
        final DownloadResult[] got = new DownloadResult[1];
        // Stores the result code where the asserts can read it, and returns true.
        RequestFilter filter = (result, content) -> {
            got[0] = result;
            return true;
        };
        body = "not json";
        new CloudConfigRequest(CloudConfigRequest.CloudConfigType.CloudContrl).execute(filter);
        // The request only downloads, so a body that is not JSON still succeeds here and fails
        // only when parsed.
        assertEquals(DownloadResult.VMP_SUCCESS, got[0]);
        assertEquals(DownloadResult.VMP_PARSE_ERROR, new CloudConfigParser().parse(body));
        // With the server stopped the connection fails.
        server.stop(0);
        new CloudConfigRequest(CloudConfigRequest.CloudConfigType.CloudContrl).execute(filter);
        assertEquals(DownloadResult.VMP_NET_ERROR, got[0]);
        // Removing the domain key from the loaded properties gives VMP_NO_DOMAIN instead of a
        // network error.
        AppConfig.getInstance().properties.remove(CloudConfigRequest.DOMAIN_KEY);
        new CloudConfigRequest(CloudConfigRequest.CloudConfigType.CloudContrl).execute(filter);
        assertEquals(DownloadResult.VMP_NO_DOMAIN, got[0]);
    }
}
