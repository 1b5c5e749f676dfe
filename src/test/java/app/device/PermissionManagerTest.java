/*
 * Checks the base-permission flow with Robolectric shadows. An app that already holds both
 * permissions gets its callback at once with no dialog. A denial the system wants explained is
 * asked again under request code 111 until it is granted. Results under any other code change
 * nothing. Also checks that the network type reads as -1 when the phone-state permission is
 * missing.
 */
package app.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The base-permission flow's rules: granted at once, re-asked after a rationale, other codes ignored. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void alreadyGrantedCompletesWithoutRequest() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // These are the two permissions the flow asks for, so requestPermissions must call back
        // synchronously and never reach the system dialog.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] done = {0};
        PermissionManager.getInstance().requestPermissions(a, () -> done[0]++);
        assertEquals(1, done[0]);
        // A null last request shows that no permission dialog was opened.
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void deniedWithRationaleIsAskedAgain() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int[] done = {0};
        PermissionManager pm = PermissionManager.getInstance();
        // Nothing is granted here, so this call records a first system request for both
        // permissions and the callback stays at zero.
        pm.requestPermissions(a, () -> done[0]++);
        String phone = Manifest.permission.READ_PHONE_STATE;
        // Set before the denial arrives so that the denial below counts as one that should be
        // asked again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        // Code 100 is not the flow's own, so this result must leave the last request as it was,
        // which the next assertion checks.
        pm.onRequestPermissionsResult(100, new String[]{phone}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertEquals("code 100 is not this flow's", 2, first.requestedPermissions.length);
        // The same denial under 111 makes the flow ask again, this time for only the denied
        // permission and again under 111.
        pm.onRequestPermissionsResult(111, new String[]{phone}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(111, again.requestCode);
        assertArrayEquals(new String[]{phone}, again.requestedPermissions);
        // Granting on the retry completes the flow, so the callback has run exactly once.
        pm.onRequestPermissionsResult(111, new String[]{phone}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, done[0]);
    }

    @Test
    public void networkTypeWithoutPhoneStatePermissionIsUnknown() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(a.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals(-1, DeviceUtils.getNetworkType(a));
    }
}
