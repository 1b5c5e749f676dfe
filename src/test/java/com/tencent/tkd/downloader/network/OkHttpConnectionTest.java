/*
 * Tests OkHttpConnection, the IDownloadConnection built on OkHttp, against a MockWebServer bound
 * to the loopback address. Each test sets up a connection (URL, method, headers, cookie, referer,
 * post body or timeout) and calls execute. It then checks the request the server recorded and the
 * Response's status, headers, redirect URL and body stream.
 */
package com.tencent.tkd.downloader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OkHttpConnectionTest {
    private MockWebServer server;
    // the download scheduler follows redirects itself, through getRedirectUrl
    private final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();

    @Before
    public void start() throws IOException {
        server = new MockWebServer();
        // Port 0 lets the server take any free port; server.url supplies the real address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Every test requests /dir/file.bin, so relative Location headers resolve against /dir/.
     */
    private OkHttpConnection connection(String method) {
        OkHttpConnection c = new OkHttpConnection(client);
        c.setRequestUrl(server.url("/dir/file.bin").toString());
        c.setRequestMethod(method);
        return c;
    }

    @Test
    public void postSendsHeadersCookieRefererAndReadsTheResponse() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Content-Type", "text/plain")
                .addHeader("Location", "../other/x.bin").setBody("hello"));
        OkHttpConnection c = connection("POST");
        c.addHeader("X-A", "1");
        // A header with an empty value is not sent; the server sees none.
        c.addHeader("X-Empty", "");
        c.setCookie("k=v");
        c.setReferer("http://ref/");
        c.setPostData("a=b");
        IDownloadConnection.Response r = c.execute();
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("a=b", req.getBody().readUtf8());
        assertEquals("1", req.getHeader("X-A"));
        assertNull(req.getHeader("X-Empty"));
        assertEquals("k=v", req.getHeader("Cookie"));
        assertEquals("http://ref/", req.getHeader("Referer"));
        assertEquals(302, r.getStatusCode());
        // Header lookup on the response ignores case: "CONTENT-TYPE" finds "Content-Type".
        assertEquals("text/plain", r.getHeader("CONTENT-TYPE"));
        // "../other/x.bin" resolved against /dir/file.bin gives the absolute URL of /other/x.bin.
        assertEquals(server.url("/other/x.bin").toString(), r.getRedirectUrl());
        assertEquals("hello", new Scanner(r.getStream()).nextLine());
    }

    @Test
    public void headAndLowerCaseMethodAndNoLocation() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setBody("y"));
        IDownloadConnection.Response head = connection("HEAD").execute();
        assertEquals("HEAD", server.takeRequest().getMethod());
        // With no Location header, the redirect URL is null.
        assertNull(head.getRedirectUrl());
        // The lowercase "post" is not recognised, and the request goes out as GET.
        connection("post").execute();
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void readTimeoutIsAppliedAndReleaseCancels() throws Exception {
        // Headers are held back for 3 seconds against a 300 ms read timeout. execute must throw
        // SocketTimeoutException in well under 2 seconds.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        OkHttpConnection c = connection("GET");
        c.setReadTimeout(300);
        long t0 = System.nanoTime();
        try {
            c.execute();
            fail();
        } catch (SocketTimeoutException expected) {
        }
        assertTrue(System.nanoTime() - t0 < TimeUnit.SECONDS.toNanos(2));

        // The server never answers, so execute blocks until release, called from another thread
        // after 300 ms, makes it fail with IOException.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        OkHttpConnection slow = connection("GET");
        Thread canceller = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            slow.release();
        });
        canceller.start();
        try {
            slow.execute();
            fail();
        } catch (IOException expected) {
        }
        // Joining makes sure the cancelling thread has finished before the test ends.
        canceller.join();
    }
}
