/*
 * Checks SharedPrefUtil's typed get and put over the app's shared preferences. Long and string
 * values round-trip through both put and putCommit. Missing or null keys answer the caller's
 * default. Without AppUtil's context, writes are dropped rather than kept for later.
 */
package com.belmeno.mgpa.toolkit.util;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilTest {

    @Test
    public void valuesRoundTripOnceTheAppContextIsSet() {
        AppUtil.init(RuntimeEnvironment.getApplication());
        SharedPrefUtil.put("launches", 3L);
        SharedPrefUtil.putCommit("lastStart", 1700000000000L);
        SharedPrefUtil.put("XIDV8", "xid");
        SharedPrefUtil.putCommit("OID", "oid");
        assertEquals(3L, SharedPrefUtil.get("launches", -1L));
        assertEquals(1700000000000L, SharedPrefUtil.get("lastStart", -1L));
        assertEquals("xid", SharedPrefUtil.get("XIDV8", "none"));
        assertEquals("oid", SharedPrefUtil.get("OID", "none"));
        assertTrue(SharedPrefUtil.contains("OID"));
        assertFalse(SharedPrefUtil.contains("missing"));
        assertEquals(-1L, SharedPrefUtil.get("missing", -1L));
        assertEquals("none", SharedPrefUtil.get("missing", "none"));
        // a null key is dropped: both getters answer the default
        SharedPrefUtil.put(null, "x");
        assertEquals(-1L, SharedPrefUtil.get(null, -1L));
        assertEquals("none", SharedPrefUtil.get(null, "none"));
        assertFalse(SharedPrefUtil.contains(null));
    }

    @Test
    public void withoutAppContextNothingIsStored() throws Exception {
        // Clearing AppUtil's static context by reflection puts the utilities back in their state
        // before init.
        Field context = AppUtil.class.getDeclaredField("sAppContext");
        context.setAccessible(true);
        context.set(null, null);
        SharedPrefUtil.putCommit("k", "v");
        assertEquals("d", SharedPrefUtil.get("k", "d"));
        assertEquals(5L, SharedPrefUtil.get("k", 5L));
        assertFalse(SharedPrefUtil.contains("k"));
        AppUtil.init(RuntimeEnvironment.getApplication());
        // Even after init the earlier write is absent, so it was dropped and not deferred.
        assertFalse(SharedPrefUtil.contains("k"));
    }
}
