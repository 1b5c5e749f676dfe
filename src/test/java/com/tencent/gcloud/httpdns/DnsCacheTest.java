/*
 * Checks DnsCache, a static cache keyed by domain plus a second key. It keeps separate IPv4 and
 * IPv6 maps, and its expiry runs as delayed tasks on the looper of the "httpdns-main" thread.
 * Tests advance that looper through Robolectric's ShadowLooper, so time moves only when idle or
 * idleFor is called. Because the cache is static, setUp clears it and drains the looper, so
 * entries and pending expiries from an earlier test cannot leak into the next.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DnsCacheTest {

    /**
     * Searches every looper Robolectric tracks for the one whose thread is named "httpdns-main".
     * DnsExecutorsTest reuses this helper. If no such looper exists yet, it fails with
     * AssertionError.
     */
    static Looper dnsLooper() {
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if ("httpdns-main".equals(l.getThread().getName())) {
                return l;
            }
        }
        throw new AssertionError("no httpdns-main looper");
    }

    static DnsResult result(long ttl, String... ips) {
        return new DnsResult(Arrays.asList(ips), ttl, ips[0].contains(":"));
    }

    @Before
    public void setUp() {
        DnsCache.clear();
        shadowOf(dnsLooper()).idle();
    }

    // F17: an entry expires at 0.75 x ttl on the httpdns-main thread
    @Test
    public void entryExpiresAtThreeQuartersOfTtl() {
        DnsResult r = result(4, "1.2.3.4");
        assertTrue(DnsCache.put("a.com", null, r));
        ShadowLooper dns = shadowOf(dnsLooper());
        // Running queued tasks first makes sure any work the put posted is done before time is
        // advanced.
        dns.idle();
        assertSame(r, DnsCache.getIpv4("a.com", null));
        // With a TTL of 4 seconds, expiry lands at 0.75 × 4000 = 3000 ms. The entry is still
        // present at 2900 ms and gone once 100 ms more have passed.
        dns.idleFor(Duration.ofMillis(2900));
        assertSame(r, DnsCache.getIpv4("a.com", null));
        dns.idleFor(Duration.ofMillis(100));
        assertNull(DnsCache.getIpv4("a.com", null));
    }

    @Test
    public void inet6ResultGoesOnlyToV6Map() {
        DnsResult r = result(600, "::1", "fe80::2");
        assertTrue(DnsCache.put("b.com", "x", r));
        assertSame(r, DnsCache.getIpv6("b.com", "x"));
        assertNull(DnsCache.getIpv4("b.com", "x"));
        // The second key is part of the entry's identity, so null does not find what was stored
        // under "x".
        assertNull(DnsCache.getIpv6("b.com", null));
    }

    @Test
    public void invalidResultOrEmptyDomainIsNotCached() {
        // An empty result, a null result and an empty domain are all refused, with put returning
        // false.
        assertFalse(DnsCache.put("c.com", null, DnsResult.empty()));
        assertFalse(DnsCache.put("c.com", null, null));
        assertFalse(DnsCache.put("", null, result(60, "1.1.1.1")));
        assertNull(DnsCache.getIpv4("c.com", null));
    }

    @Test
    public void clearEmptiesBothMapsAndCancelsExpiry() {
        DnsCache.put("d.com", null, result(4, "1.2.3.4"));
        // The "::1" result goes to the IPv6 map, so d.com now sits in both maps.
        DnsCache.put("d.com", null, result(4, "::1"));
        ShadowLooper dns = shadowOf(dnsLooper());
        dns.idle();
        DnsCache.clear();
        assertNull(DnsCache.getIpv4("d.com", null));
        assertNull(DnsCache.getIpv6("d.com", null));
        DnsResult later = result(40, "5.6.7.8");
        DnsCache.put("d.com", null, later);
        // The old TTL-4 expiries were due at 3000 ms. The new TTL-40 entry survives 4 seconds,
        // which shows clear dropped those pending removals as well as the entries.
        dns.idleFor(Duration.ofSeconds(4));
        assertSame(later, DnsCache.getIpv4("d.com", null));
    }
}
