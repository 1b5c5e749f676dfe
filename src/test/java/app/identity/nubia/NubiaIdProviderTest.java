/*
 * Runs the id provider against a fake identity content provider registered under the authority it
 * queries. It checks the four values handed to the callback: support flag, AAID, OAID and a last
 * flag. The fake records each call as method:arg so the order of calls can be checked. It answers
 * code 1 for any method in its refused list and code 0 with support for all others.
 */
package app.identity.nubia;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NubiaIdProviderTest {
    /** The device's identity service: supports ids, answers the AAID call, refuses the OAID call. */
    public static class IdentityProvider extends ContentProvider {
        /**
         * Static, so the test can read what the instance Robolectric builds has recorded; because
         * it outlives instances, a test that checks it clears it first.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Tests may add methods here but must remove them in finally, so that later tests see only
         * getOAID refused.
         */
        static final List<String> refused = new ArrayList<>(Arrays.asList("getOAID"));

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            calls.add(method + ":" + arg);
            Bundle b = new Bundle();
            // A refusal carries only the error code and message, with no issupport key.
            if (refused.contains(method)) {
                b.putInt("code", 1);
                b.putString("message", "oaid off");
            } else {
                b.putInt("code", 0);
                b.putBoolean("issupport", true);
            }
            return b;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private List<Object> requestIds() {
        List<Object> result = new ArrayList<>();
        NubiaIdProvider provider = new NubiaIdProvider();
        // The callback flattens its four arguments into result in order; the returned list is only
        // filled if the callback has run before requestIds() returns.
        provider.init(RuntimeEnvironment.getApplication(),
                (supported, aaid, oaid, flag) -> result.addAll(Arrays.asList(supported, aaid, oaid, flag)));
        provider.requestIds();
        return result;
    }

    @Test
    public void idsComeFromTheIdentityProvider() {
        IdentityProvider.calls.clear();
        // Registering under this authority is what lets the provider under test reach the fake.
        Robolectric.buildContentProvider(IdentityProvider.class).create("cn.nubia.identity");
        // The AAID's result key is hidden (emptied) in the code, so a success gives null; a refusal
        // gives no id.
        assertEquals(Arrays.asList(true, null, null, false), requestIds());
        // Only the AAID call passes an argument, the calling package; isSupport and getOAID pass
        // null.
        assertEquals(Arrays.asList("isSupport:null", "getAAID:com.tencent.tmgp.plugin", "getOAID:null"),
                IdentityProvider.calls);
    }

    @Test
    public void aRefusedAaidGivesNoId() {
        // Refusing AAID as well yields the same four values as the success case, because a
        // successful AAID reply also gives null here.
        IdentityProvider.refused.add("getAAID");
        try {
            Robolectric.buildContentProvider(IdentityProvider.class).create("cn.nubia.identity");
            assertEquals(Arrays.asList(true, null, null, false), requestIds());
        } finally {
            IdentityProvider.refused.remove("getAAID");
        }
    }

    @Test
    public void withoutTheProviderTheAnswerIsNotSupported() {
        // No fake is registered in this test, so the support flag comes back false with no ids.
        assertEquals(Arrays.asList(false, null, null, false), requestIds());
        NubiaIdProvider provider = new NubiaIdProvider();
        // init accepts a null callback.
        provider.init(RuntimeEnvironment.getApplication(), null);
        assertEquals(false, provider.isSupported());
        // isAvailable stays true while isSupported is false, so the two flags answer different
        // questions.
        assertEquals(true, provider.isAvailable());
    }
}
