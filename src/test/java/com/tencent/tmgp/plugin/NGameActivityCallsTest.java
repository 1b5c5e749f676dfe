/*
 * Drives the NGameActivity methods that Unity calls on a running game under Robolectric. Each
 * check reads its result back from Android shadows or from the UnitySendMessage text that
 * ShellTestBase's unity() captures, instead of from anything on screen. Most tests get the
 * activity from start() and then call it directly, as Unity would. Permission requests, dialogs,
 * toasts, started intents and services are recorded by the shadows rather than carried out. Work
 * that the activity posts to the main thread only runs when idle() is called, so tests call it
 * before checking. ScanOnThread replaces the media scanner shadow, but only for the photo test
 * that names it in @Config.
 */
package com.tencent.tmgp.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.tencent.tmgp.console.FileImageDecoder;
import com.tencent.tmgp.sdk.channels.msdk.MsdkPlugin;

import app.permission.model.SdkManager;

import org.joor.Reflect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/** J5-J10 and J16-J20: the calls Unity makes on the started game activity. */
@RunWith(RobolectricTestRunner.class)
public class NGameActivityCallsTest extends ShellTestBase {

    /**
     * A short alias so the grant arrays read plainly. Its value is 0, so a zero-filled int array
     * reports every permission as granted.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    @Test
    public void permissionCallsAndCallbackTarget() {
        NGameActivity a = start();
        String audio = Manifest.permission.RECORD_AUDIO;
        assertFalse(a.IsAndroidPermissionGranted(audio));
        // Asks for the permission with a Unity target. The request goes out with code 100. The
        // answer later reaches Perm.OnPerm with an empty message, which is why the expected text
        // has a trailing space.
        a.RequestAndroidPermissionWithCallback(audio, "Perm", "OnPerm");
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, req.requestCode);
        assertArrayEquals(new String[]{audio}, req.requestedPermissions);
        a.onRequestPermissionsResult(100, req.requestedPermissions, new int[]{GRANTED});
        // Delivering the same result a second time sends nothing more. The callback target is used
        // once and then dropped, so only one line is captured.
        a.onRequestPermissionsResult(100, req.requestedPermissions, new int[]{GRANTED});
        assertEquals("UnitySendMessage Perm OnPerm \n", unity());

        // From here on the permission is already granted, so none of the next three calls may
        // raise a new request.
        shadowOf(app).grantPermissions(audio);
        assertTrue(a.IsAndroidPermissionGranted(audio));
        a.GCloudSDKRequestAudioPermission();
        a.RequestAndroidPermission(audio);
        a.GCloudSDKRequestStoragePermission();
        // Getting back the same request object shows that none of the three calls above reached
        // the activity as a request.
        assertSame(req, shadowOf(a).getLastRequestedPermission());
        assertTrue(a.GCloudSDKStoragePermissionGranted());
    }

    @Test
    public void basePermissionsReachTheChannelWhenAllGranted() {
        NGameActivity a = start();
        a.GCloudSDKRequestBasePermissions();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(111, req.requestCode);
        // The lists are compared after sorting, because the test does not fix the order in which
        // the activity lists the two permissions.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(req.requestedPermissions).stream().sorted().toList());
        MsdkPlugin channel = Reflect.on(SdkManager.getInstance()).get("channel");
        // The channel has no context until every base permission has been granted.
        assertNull(Reflect.on(channel).get("mContext"));
        int[] all = new int[req.requestedPermissions.length];
        Arrays.fill(all, GRANTED);
        a.onRequestPermissionsResult(111, req.requestedPermissions, all);
        // A full grant hands the activity itself to the channel as its context.
        assertSame(a, Reflect.on(channel).get("mContext"));
    }

    @Test
    public void deniedBasePermissionShowsSettingsDialog() {
        NGameActivity a = start();
        a.GCloudSDKRequestBasePermissions();
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // A zero-filled array counts as all granted. The second result denies the first of the two
        // permissions, and that denial must leave the settings dialog showing.
        a.onRequestPermissionsResult(111, perms, new int[perms.length]);
        a.onRequestPermissionsResult(111, perms, new int[]{PackageManager.PERMISSION_DENIED, GRANTED});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("需要权限", shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().startsWith("设置以下权限后重新打开游戏\n"));
    }

    @Test
    public void launchLinkIsKeptUntilTakenOnce() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("lvtlkYOUR_QQ_APP_ID://open?room=%2012"));
        NGameActivity a = Robolectric.buildActivity(NGameActivity.class, view).setup().get();
        // GetLaunchIntent(false) only reads the kept link, with %20 decoded to a space. Passing
        // true hands the link over and clears it, so the third read returns null.
        assertEquals("lvtlkYOUR_QQ_APP_ID://open?room= 12", a.GetLaunchIntent(false));
        assertEquals("lvtlkYOUR_QQ_APP_ID://open?room= 12", a.GetLaunchIntent(true));
        assertNull(a.GetLaunchIntent(true));
        a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://x")));
        // SetLaunchIntent reads the activity's current intent again. A link with another scheme is
        // not taken up, so the read stays null.
        a.SetLaunchIntent();
        assertNull(a.GetLaunchIntent(false));
    }

    @Test
    public void voiceServiceStartsBindsAndStops() {
        NGameActivity a = start();
        VoicePlayerService svc = Robolectric.buildService(VoicePlayerService.class).create().get();
        ComponentName cn = new ComponentName(a, VoicePlayerService.class);
        // Registers the service's binder for its component, so that the activity's bindService
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(cn, svc.onBind(null));
        // A one-element array lets the lambda count how many times it is called.
        int[] called = {0};
        a.createVoiceService(() -> called[0]++);
        // The connection is delivered through the main looper. After idle() the callback has run
        // exactly once and the activity exposes the bound service.
        idle();
        assertEquals(1, called[0]);
        assertSame(svc, a.GetVoiceSerVice());
        assertEquals(cn, shadowOf(app).getNextStartedService().getComponent());

        // The title and text set on the activity beforehand end up in the foreground notification
        // that the service posts from onStartCommand.
        a.setVoicePlayNotificationInfo("Voice", "playing");
        svc.onStartCommand(null, 0, 1);
        android.app.Notification n = shadowOf(svc).getLastForegroundNotification();
        assertEquals("Voice", n.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("playing", n.extras.getString(android.app.Notification.EXTRA_TEXT));

        // Destroying the service records a stop for the same component and clears the activity's
        // reference to it.
        a.destroyVoiceService();
        assertEquals(cn, shadowOf(app).getNextStoppedService().getComponent());
        assertNull(a.GetVoiceSerVice());
    }

    @Test
    public void vibratorCalls() {
        NGameActivity a = start();
        Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        shadowOf(v).setHasVibrator(true);
        shadowOf(v).setHasAmplitudeControl(true);
        assertTrue(a.HasVibrator());
        assertTrue(a.HasVibratorAmplitude());
        a.SetVibratorDefaultAmplitude(120);
        a.StartVibrator(500);
        assertTrue(shadowOf(v).isVibrating());
        assertEquals(500, shadowOf(v).getMilliseconds());
        // The wave is passed to the vibrator unchanged, as the raw timing pattern.
        a.StartVibratorWave(new long[]{0, 100, 50, 200});
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf(v).getPattern());
        a.StopVibrator();
        assertFalse(shadowOf(v).isVibrating());
    }

    @Test
    public void changeAppIconSwitchesAliases() {
        NGameActivity a = start();
        PackageManager pm = a.getPackageManager();
        // Enabling one icon alias disables the others, shown here for Default and 5_26.
        a.ChangeAppIcon("3_7");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, "3_7"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, "Default"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, "5_26"));
        // A blank name selects the Default alias again and disables 3_7.
        a.ChangeAppIcon(" ");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, "Default"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, "3_7"));
    }

    /**
     * Each icon is a component whose name is the policy activity's class name with the icon suffix
     * appended. For example, 3_7 gives MSDKPolicyActivity3_7.
     */
    private int state(PackageManager pm, String icon) {
        return pm.getComponentEnabledSetting(new ComponentName(app,
                "com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity" + icon));
    }

    /** Completes a scan on a thread with no looper, as Android does. */
    @Implements(MediaScannerConnection.class)
    public static class ScanOnThread extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener l) {
            // The parent shadow still records the paths, so getSavedPaths() can see them.
            ShadowMediaScannerConnection.scanFile(c, paths, types, l);
            // The listener is then called with the first path and a null Uri on a common-pool
            // thread. join() waits for it, so scanFile returns only after the callback has run.
            CompletableFuture.runAsync(() -> l.onScanCompleted(paths[0], null)).join();
        }
    }

    /** With the console's FileImageDecoder, as MediaStore.insertImage needs under Robolectric. */
    @Test
    @Config(shadows = {FileImageDecoder.class, ScanOnThread.class})
    public void savePhotoWritesJpegAndScansIt() throws Exception {
        NGameActivity a = start();
        // Writes an 8x6 PNG into the cache for SavePhoto to read.
        File src = new File(a.getCacheDir(), "shot.png");
        try (FileOutputStream fos = new FileOutputStream(src)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        // The file is expected as a JPEG under Pictures/images in the external files directory,
        // with a name made only of digits.
        a.SavePhoto(src.getPath());
        File[] saved = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d+\\.jpg") && saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        // idle() lets the main looper show the success toast that follows the scan.
        idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePhotoOfMissingImageSavesNothing() {
        NGameActivity a = start();
        // Makes decoding the missing file return null instead of a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        a.SavePhoto(new File(a.getCacheDir(), "absent.png").getPath());
        // With nothing decoded, the images folder is never created, so listFiles() returns null
        // rather than an empty array.
        assertNull(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images").listFiles());
    }

    @Test
    public void dialogsAndPolicyCaches() {
        NGameActivity a = start();
        a.showMsgBox("body", "title", "OK");
        // showMsgBox posts its dialog to the main thread, so idle() must run before the dialog can
        // be read. The showAlertDialog call below is checked without idling.
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("title", shadowOf(d).getTitle().toString());
        assertEquals("body", shadowOf(d).getMessage().toString());
        a.showAlertDialog("m2", "t2", "OK");
        assertEquals("t2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        SharedPreferences p = app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
        p.edit().putBoolean("MSDK_PERMISSION_CONFIRMED", true).putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        // Clears only the permission flag and leaves the policy flag for removePolicyCache.
        a.removePermissionCache();
        assertFalse(p.contains("MSDK_PERMISSION_CONFIRMED"));
        assertTrue(p.contains("MSDK_POLICY_ALLOWED"));
        a.removePolicyCache();
        assertFalse(p.contains("MSDK_POLICY_ALLOWED"));
    }

    @Test
    public void urlStorePageAndInstalledCheck() {
        NGameActivity a = start();
        a.updateApp("https://127.0.0.1/app.apk");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://127.0.0.1/app.apk", i.getDataString());
        // Opens the package's details page in the named store app, as a new task.
        a.launchAppDetail("com.example.game", "com.android.vending");
        i = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", i.getDataString());
        assertEquals("com.android.vending", i.getPackage());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An empty package name starts no activity.
        a.launchAppDetail("", "com.android.vending");
        assertNull(shadowOf(app).getNextStartedActivity());

        assertFalse(a.isAppInstalled("com.example.other"));
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.other";
        shadowOf(a.getPackageManager()).installPackage(pi);
        assertTrue(a.isAppInstalled("com.example.other"));
    }

    @Test
    public void readFileReturnsAndSendsAssetOrNull() {
        NGameActivity a = start();
        // Reads an asset by name and returns its text. It also sends "name|text" to the given
        // Unity target.
        String cfg = a.readFile("config.cfg", "Cfg", "OnFile");
        assertTrue(cfg.contains("\"Channel\""));
        // A missing asset returns null, and Unity receives the name followed by the literal text
        // null.
        assertNull(a.readFile("absent.cfg", "Cfg", "OnFile"));
        assertEquals("UnitySendMessage Cfg OnFile config.cfg|" + cfg + "\nUnitySendMessage Cfg OnFile absent.cfg|null\n", unity());
    }

    @Test
    public void deviceInfoGetters() {
        NGameActivity a = start();
        assertEquals(Build.DEVICE, a.getDeviceName());
        assertEquals(Build.MODEL, a.getDeviceType());
        assertEquals(Build.MANUFACTURER, a.getManufacturer());
        assertEquals(Build.VERSION.SDK_INT, a.getSysVersion());
        assertEquals(a.getExternalFilesDir(null).getPath(), a.getExternalPersistentPath());
        assertEquals(a.getExternalCacheDir().getPath(), a.getExternalTempPath());
        assertEquals(a.getFilesDir().getPath(), a.getPersistentPath());
        assertEquals(a.getCacheDir().getPath(), a.getTempPath());
        // In this environment the IMEI and UUID come back as empty strings, not null.
        assertEquals("", a.getIMEI());
        assertEquals("", a.getUUID());
        assertNotNull(a.getAndroidID());
        assertEquals("1.0", a.getAppVersion());
        assertEquals(1, a.getAppBuild());
        assertFalse(a.isApkDebugable());
        assertFalse(a.isEmulator());
        assertNotNull(a.getUserAgent());
        String mac = a.getMacAddress();
        // The MAC may be unavailable. When present, it must be six upper-case hex pairs joined by
        // colons.
        assertTrue(mac == null || mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the network type is reported as 0.
        assertEquals(0, a.getNetworkType());

        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        // The SIM operator code is hidden until READ_PHONE_STATE is granted. After that, the
        // operator name is looked up from that code.
        assertNull(a.getSimOperator());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("46001", a.getSimOperator());
        assertEquals("中国联通", a.getSimOperatorName());
    }
}
