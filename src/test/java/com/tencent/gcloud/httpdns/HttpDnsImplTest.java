/*
 * Tests HttpDnsImpl, which queries an HTTP DNS endpoint and turns answers of the form "ip;ip,ttl"
 * into a DnsResult, and tests DnsResponseParser directly. DnsServer runs a JDK HttpServer on a
 * loopback port and writes its URLs, token, timeout and retry settings into HttpDnsConfig, so any
 * resolver created afterwards talks to it. The last int passed to the HttpDnsImpl constructor caps
 * the number of attempts, and getRetryCount reports how many a resolve made. Tests shape the
 * replies through the server's answers queue and its last field before resolving.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsImplTest {

    /** HTTP DNS server on 127.0.0.1: answers queued lines in turn, then the last one again. */
    static final class DnsServer {
        final HttpServer server;
        /**
         * The answers queue is consumed one line per request. requests records the path and query
         * of every call so tests can count and inspect them. last is volatile because the server
         * thread writes it while the test thread may set it directly.
         */
        final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<>();
        final List<String> requests = new CopyOnWriteArrayList<>();
        volatile String last = "";

        DnsServer(String... lines) throws IOException {
            answers.addAll(Arrays.asList(lines));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                // When the queue is empty, last is left unchanged, so the final answer repeats for
                // every later request.
                String next = answers.poll();
                if (next != null) {
                    last = next;
                }
                byte[] body = last.getBytes(StandardCharsets.UTF_8);
                // With the JDK server, a length of -1 means no body, so an empty answer becomes a
                // 200 reply with nothing in it.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The domain is appended after "dn=". These are static settings, so they stay in force
            // for every resolver built later in the same run.
            HttpDnsConfig.setProperty("ipv4_url", base + "/d?dn=");
            HttpDnsConfig.setProperty("ipv6_url", base + "/d6?dn=");
            HttpDnsConfig.setProperty("token", "");
            HttpDnsConfig.setProperty("timeout", "2000");
            HttpDnsConfig.setProperty("retry", "2");
        }

        void stop() {
            server.stop(0);
        }
    }

    private DnsServer server;

    @Before
    public void setUp() throws IOException {
        // The default answer holds two IPv4 addresses with a TTL of 600.
        server = new DnsServer("1.2.3.4;5.6.7.8,600");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // F16: IPs and TTL from the HTTP DNS server on 127.0.0.1
    @Test
    public void resolvesIpsAndTtl() {
        HttpDnsImpl resolver = new HttpDnsImpl(null, -1, 2);
        DnsResult r = resolver.resolve("a.com");
        assertEquals(Arrays.asList("1.2.3.4", "5.6.7.8"), r.getIps());
        assertEquals(600, r.getTtl());
        assertFalse(r.isInet6());
        // The first valid answer ends the loop, so only one attempt is counted.
        assertEquals(1, resolver.getRetryCount());
        assertEquals(Arrays.asList("/d?dn=a.com"), server.requests);
    }

    @Test
    public void retriesWhileAnswerIsEmpty() {
        server.answers.clear();
        // The first reply is empty and the second valid, so the resolve takes two attempts.
        server.answers.addAll(Arrays.asList("", "9.9.9.9,30"));
        HttpDnsImpl resolver = new HttpDnsImpl(null, -1, 3);
        assertEquals(Arrays.asList("9.9.9.9"), resolver.resolve("b.com").getIps());
        assertEquals(2, resolver.getRetryCount());
    }

    @Test
    public void emptyAnswersStopAtRetryMaxOrTimeout() {
        server.answers.clear();
        server.last = "";
        HttpDnsImpl resolver = new HttpDnsImpl(null, -1, 3);
        assertFalse(DnsResult.isValid(resolver.resolve("c.com")));
        // When every answer is empty, the attempts stop at the cap of 3.
        assertEquals(3, server.requests.size());

        // With a 300 ms timeout and a cap of 100, the resolve still makes fewer than 20 attempts,
        // so the timeout limits the loop as well as the cap.
        HttpDnsConfig.setProperty("timeout", "300");
        resolver = new HttpDnsImpl(null, -1, 100);
        resolver.resolve("c.com");
        assertTrue(String.valueOf(resolver.getRetryCount()), resolver.getRetryCount() < 20);
    }

    @Test
    public void emptyDomainOrNoRetriesSendNothing() {
        // An empty domain and a cap of 0 both return an invalid result without sending any
        // request.
        assertFalse(DnsResult.isValid(new HttpDnsImpl(null, -1, 2).resolve("")));
        assertFalse(DnsResult.isValid(new HttpDnsImpl(null, -1, 0).resolve("a.com")));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void serverDownGivesEmptyResult() {
        // With the server stopped, the resolve gives up after one attempt instead of retrying up
        // to the cap of 3 as it does for empty answers.
        server.stop();
        HttpDnsImpl resolver = new HttpDnsImpl(null, -1, 3);
        assertFalse(DnsResult.isValid(resolver.resolve("a.com")));
        assertEquals(1, resolver.getRetryCount());
    }

    @Test
    public void inet6RequestUsesV6UrlAndTokenParameter() {
        server.answers.clear();
        server.last = "::1;fe80::2,45";
        // The token "k y" reaches the server as "id=k+y", form-encoded with the space as '+'. The
        // extra true argument sends the request to the IPv6 URL.
        HttpDnsConfig.setProperty("token", "k y");
        DnsResult r = new HttpDnsImpl(null, -1, 1, true).resolve("v6.example");
        assertTrue(r.isInet6());
        assertEquals(Arrays.asList("::1", "fe80::2"), r.getIps());
        assertEquals(45, r.getTtl());
        assertEquals(Arrays.asList("/d6?dn=v6.example&id=k+y"), server.requests);
    }

    @Test
    public void parserKeepsAddressesAndFallsBackToDefaultTtl() {
        // Spaces around addresses are trimmed and "junk" is dropped. "x" is not a number, so the
        // default TTL of 60 is used. The result is not flagged IPv6 even though it includes "::1".
        DnsResult r = DnsResponseParser.parse(" 1.2.3.4 ; junk ;::1,x", 60);
        assertEquals(Arrays.asList("1.2.3.4", "::1"), r.getIps());
        assertEquals(60, r.getTtl());
        assertFalse(r.isInet6());
        // An answer without a comma also falls back to the default TTL, here 90.
        assertEquals(90, DnsResponseParser.parse("8.8.4.4", 90).getTtl());
        // Text with no address in it, and null, both give an invalid result.
        assertFalse(DnsResult.isValid(DnsResponseParser.parse("<html>,5", 60)));
        assertFalse(DnsResult.isValid(DnsResponseParser.parse(null, 60)));
    }
}
