/*
 * Sends real requests through NGameActivity.httpRequest to a local MockWebServer and checks the
 * single UnitySendMessage line that each request produces. Before each test, startServer makes a
 * certificate for the loopback address and serves HTTPS with it. It also stores the certificate in
 * a PKCS12 file and points the javax.net.ssl trust-store properties at that file, so the JDK's
 * default trust accepts the server. stopServer undoes all of this after each test. Replies arrive
 * from another thread, so awaitReply polls for them and then clears the captured output, which
 * lets each request be checked on its own.
 */
package com.tencent.tmgp.plugin;

import static org.junit.Assert.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import com.tencent.gcloud.httpdns.HttpDnsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;

/**
 * J15: httpRequest against an HTTPS server on 127.0.0.1 whose certificate the JVM trusts. Without
 * Conscrypt the JDK's default trust manager reads javax.net.ssl.trustStore again whenever it changes
 * (Conscrypt keeps the first one it loaded).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NGameActivityHttpTest extends ShellTestBase {

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh server.
     */
    private final MockWebServer server = new MockWebServer();
    private File trustStore;

    @Before
    public void startServer() throws Exception {
        // The subject names cover both the IP address and localhost, so a hostname check passes
        // for either one.
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
        // false means no tunnel proxy: the server speaks TLS directly on its port.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        // Port 0 picks a free port, which server.url() and getPort() then report.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store to hold the certificate.
        ks.load(null, null);
        ks.setCertificateEntry("local", cert.certificate());
        trustStore = File.createTempFile("trust", ".p12");
        try (FileOutputStream fos = new FileOutputStream(trustStore)) {
            ks.store(fos, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        trustStore.delete();
    }

    @Test
    public void httpsRequestAnswersUnityOnce() throws Exception {
        NGameActivity a = start();
        a.setHttpCallback("Net", "OnHttp");
        a.setHttpTimeout(3);
        a.setHttpDNS(false);
        // A successful body is URL-decoded before it reaches Unity, and success is reported as
        // code 0.
        server.enqueue(new MockResponse().setBody("hello%20world"));
        a.httpRequest(server.url("/api/get").toString(), null, "u1");
        assertEquals("UnitySendMessage Net OnHttp HttpRetCode:0HttpRetData:hello worldHttpExtData:u1\n", awaitReply());
        assertEquals("GET", server.takeRequest().getMethod());

        // A 404 is reported with its status as the code, and the body is left undecoded.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no%20page"));
        // A non-null second argument turns the request into a form POST with that body.
        a.httpRequest(server.url("/api/post").toString(), "k=v", "u2");
        assertEquals("UnitySendMessage Net OnHttp HttpRetCode:404HttpRetData:no%20pageHttpExtData:u2\n", awaitReply());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("k=v", post.getBody().readUtf8());
        assertEquals("application/x-www-form-urlencoded", post.getHeader("Content-Type"));
    }

    @Test
    public void httpDnsSendsTheRequestToTheResolvedIp() throws Exception {
        MockWebServer dns = new MockWebServer();
        dns.start(InetAddress.getByName("127.0.0.1"), 0);
        // Points the HTTP DNS lookup at a second mock server. Names under .invalid never resolve
        // through ordinary DNS, so reaching the HTTPS server shows that this lookup was used.
        HttpDnsConfig.setProperty("ipv4_url", "http://127.0.0.1:" + dns.getPort() + "/d?dn=");
        try {
            dns.enqueue(new MockResponse().setBody("127.0.0.1;10.0.0.9,60"));
            server.enqueue(new MockResponse().setBody("via%20dns"));
            NGameActivity a = start();
            a.setHttpCallback("Net", "OnHttp");
            a.setHttpDNS(true);
            a.httpRequest("https://a1-game.invalid:" + server.getPort() + "/api", null, "u5");
            assertEquals("UnitySendMessage Net OnHttp HttpRetCode:0HttpRetData:via dnsHttpExtData:u5\n", awaitReply());
            // The lookup query carries the bare host name, without port or path.
            assertEquals("/d?dn=a1-game.invalid", dns.takeRequest().getPath());
            assertEquals("/api", server.takeRequest().getPath());
        } finally {
            dns.shutdown();
        }
    }

    @Test
    public void failuresAnswerMinusOne() throws Exception {
        NGameActivity a = start();
        a.setHttpCallback("Net", "OnHttp");
        // Plain HTTP sent to the TLS server fails, and the failure is reported as code -1.
        a.httpRequest("http://127.0.0.1:" + server.getPort() + "/plain", null, "u3");
        assertTrue(awaitReply().startsWith("UnitySendMessage Net OnHttp HttpRetCode:-1HttpRetData:"));
        int port = server.getPort();
        // Once the server is shut down, the connection fails. The reply still uses code -1 and
        // still carries the extra data u4.
        server.shutdown();
        a.httpRequest("https://127.0.0.1:" + port + "/gone", null, "u4");
        String reply = awaitReply();
        assertTrue(reply, reply.startsWith("UnitySendMessage Net OnHttp HttpRetCode:-1HttpRetData:"));
        assertTrue(reply.endsWith("HttpExtData:u4\n"));
    }

    private String awaitReply() throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, for about five seconds. Each round runs the main
        // looper, so a reply posted there gets captured.
        for (int i = 0; i < 500 && !unity().contains("\n"); i++) {
            Thread.sleep(10);
            idle();
        }
        String reply = unity();
        // Clears the captured output so the next call sees only its own reply.
        out.reset();
        return reply;
    }
}
