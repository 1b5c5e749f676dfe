/*
 * Tests HttpDnsResolver, a singleton that resolves a name over HTTP DNS, stores the result in
 * DnsCache and returns the addresses joined with ';'. It reuses HttpDnsImplTest.DnsServer, which
 * points the shared config at a loopback server. setUp clears the static cache so that entries
 * from earlier tests cannot answer in place of the server.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsResolverTest {

    private HttpDnsImplTest.DnsServer server;

    @Before
    public void setUp() throws IOException {
        DnsCache.clear();
        server = new HttpDnsImplTest.DnsServer("1.2.3.4;5.6.7.8,600");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // F21: the facade joins the IPs with ';' and serves the second call from the cache
    @Test
    public void getAddrByNameResolvesOnceThenUsesCache() {
        HttpDnsResolver resolver = HttpDnsResolver.getInstance();
        assertEquals("1.2.3.4;5.6.7.8", resolver.getAddrByName("f21.com"));
        assertEquals("1.2.3.4;5.6.7.8", resolver.getAddrByName("f21.com"));
        // A single recorded request proves the second lookup was served from the cache.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void nothingResolvedGivesEmptyAndIsNotCached() {
        server.answers.clear();
        server.last = "";
        assertEquals("", HttpDnsResolver.getInstance().getAddrByName("none.com"));
        // All answers are empty, so two requests are sent, matching the retry setting of 2 written
        // by DnsServer, and an empty string is returned.
        assertEquals(2, server.requests.size());
        server.last = "7.7.7.7,60";
        // The failed lookup was not cached, so this call queries the server again and picks up the
        // new answer.
        assertEquals("7.7.7.7", HttpDnsResolver.getInstance().getAddrByName("none.com"));

        // With retry set to 0, no request is sent and the count stays at 3.
        HttpDnsConfig.setProperty("retry", "0");
        assertEquals("", HttpDnsResolver.getInstance().getAddrByName("other.com"));
        assertEquals(3, server.requests.size());
    }

    @Test
    public void settingsComeFromAssetFile() {
        // Setting the static props field to null makes HttpDnsConfig load its settings afresh. The
        // asserts below pin the values that load yields, including the fixed URL on port 8053.
        ReflectionHelpers.setStaticField(HttpDnsConfig.class, "props", null);
        assertEquals("http://127.0.0.1:8053/d?dn=a.com", HttpDnsConfig.getIpv4Url("a.com"));
        assertEquals(2000, HttpDnsConfig.getTimeout());
        assertEquals(2, HttpDnsConfig.getRetryCount());
        assertEquals("", HttpDnsConfig.getTokenId());
    }
}
