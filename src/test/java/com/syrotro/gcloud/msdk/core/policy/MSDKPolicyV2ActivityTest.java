/*
 * Tests the consent screen the launcher opens through an activity alias whose target is
 * MSDKPolicyV2Activity. Confirming records analytics events in TDataMaster, stores the consent
 * flags in shared preferences, asks for READ_PHONE_STATE unless an earlier answer is stored, then
 * starts NGameActivity and finishes. Rejecting finishes without starting the game and stores
 * nothing, so the dialog comes back next time. The popup appears asynchronously, so each test
 * waits for its button before clicking. setUp resets popup state and clears the analytics records,
 * so lastEvent sees only the current test's events.
 */
package com.syrotro.gcloud.msdk.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;
import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback.Action;
import com.syrotro.gcloud.msdk.popup.PopupTests;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.tdatamaster.tdm.TDataMaster;
import com.tencent.tmgp.plugin.NGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyV2ActivityTest {
    /**
     * POLICY is the real activity. Launcher aliases are named ALIAS plus a suffix: "Default" at
     * first, the icon name after ChangeAppIcon.
     */
    private static final String POLICY = "com.syrotro.gcloud.msdk.core.policy.MSDKPolicyV2Activity";
    private static final String ALIAS = "com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity";
    private Application app;

    @Before
    public void setUp() throws Exception {
        PopupTests.reset();
        TDataMaster.getInstance().getRecords().clear();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Checks that the launcher resolves to the Default alias and that its target is the policy
     * activity, then starts the activity with that intent.
     */
    private MSDKPolicyV2Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ALIAS + "Default", intent.getComponent().getClassName());
        assertEquals(POLICY, app.getPackageManager().getActivityInfo(intent.getComponent(), 0).targetActivity);
        return Robolectric.buildActivity(MSDKPolicyV2Activity.class, intent).setup().get();
    }

    /**
     * Each record holds the category "MSDKPolicy" at index 2 and a map of event fields at index 3.
     * The value for the key in the newest record is returned as a string.
     */
    private String lastEvent(String key) {
        List<Object[]> records = TDataMaster.getInstance().getRecords();
        Object[] last = records.get(records.size() - 1);
        assertEquals("MSDKPolicy", last[2]);
        return ((Map<?, ?>) last[3]).get(key).toString();
    }

    /**
     * These preferences outlive each launched activity, which is how a second launch knows about
     * the first.
     */
    private SharedPreferences policyPrefs() {
        return app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
    }

    /** J12: launcher alias → policy dialog → confirm → remote config, device info, permissions, game. */
    @Test
    public void launcherShowsPolicyAndConfirmLeadsToGame() throws Exception {
        // Read relative to the working directory, which must be the module root.
        String bundled = new String(Files.readAllBytes(Paths.get("src/main/assets/msdkpopup/MSDKPopupConfig.json")));
        List<String> requests = new CopyOnWriteArrayList<>();
        // Uses the port from the MSDK_POP_URL INI value, so the popup's config request reaches
        // this local server.
        int port = Uri.parse(MSDKPIXINI.getValue("MSDK_POP_URL", "")).getPort();
        HttpServer server = PopupTests.server(port, Collections.singletonMap("/popup/config", bundled), requests);
        try {
            final MSDKPolicyV2Activity activity = launch();
            PopupTests.await(() -> PopupTests.button(activity, Action.COMMIT) != null);
            assertEquals("showPolicyDialog", lastEvent("EventName"));
            PopupTests.button(activity, Action.COMMIT).performClick();

            assertEquals("PermissionLayout-onConfirmBtnClick", lastEvent("EventName"));
            assertEquals("true", lastEvent("DeviceInfoEnabled"));
            PopupTests.await(() -> !requests.isEmpty());
            // The config request carries gameid=1000 and sdkkey=localsdkkey. The path is passed as
            // the message so a failure shows it.
            assertTrue(requests.get(0), requests.get(0).startsWith("/popup/config?gameid=1000&sdkkey=localsdkkey"));
            assertEquals(MSDKPIXINI.getValue("MSDK_POP_URL", ""), MSDKPopupUriConstants.HOST);

            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals("android.permission.READ_PHONE_STATE", asked.requestedPermissions[0]);
            // The permission request also shows up as a started activity with this action, and it
            // has to be taken off the queue before the game start can be read.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                    shadowOf(activity).getNextStartedActivity().getAction());
            // Even a denied permission leads on to the game, and both consent flags are stored.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(NGameActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            assertTrue(policyPrefs().getBoolean("MSDK_POLICY_ALLOWED", false));
            assertTrue(policyPrefs().getBoolean("MSDK_PERMISSION_CONFIRMED", false));

            // The policy popup shows once: the next start goes straight to the game.
            MSDKPolicyV2Activity again = launch();
            assertEquals(NGameActivity.class.getName(),
                    shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            assertNull(PopupTests.shown(again));

            // ChangeAppIcon switches the launcher alias; it still leads to the policy screen.
            NGameActivity game = Robolectric.buildActivity(NGameActivity.class).get();
            game.ChangeAppIcon("2_5");
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertEquals(ALIAS + "2_5", launcher.getComponent().getClassName());
            assertEquals(POLICY, app.getPackageManager().getActivityInfo(launcher.getComponent(), 0).targetActivity);
        } finally {
            server.stop(0);
        }
    }

    /** Reject: the screen finishes without the game; the policy is asked again on the next start. */
    @Test
    public void rejectFinishesAndAsksAgainNextTime() throws Exception {
        final MSDKPolicyV2Activity activity = launch();
        PopupTests.await(() -> PopupTests.button(activity, Action.CANCEL) != null);
        PopupTests.button(activity, Action.CANCEL).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("PolicyLayout-onRejectBtnClick", lastEvent("EventName"));
        assertEquals("false", lastEvent("DeviceInfoEnabled"));
        // Rejecting leaves the key absent rather than stored as false.
        assertFalse(policyPrefs().contains("MSDK_POLICY_ALLOWED"));

        final MSDKPolicyV2Activity again = launch();
        PopupTests.await(() -> PopupTests.button(again, Action.COMMIT) != null);
    }

    /** Permissions answered before are not asked again: consent goes straight on. */
    @Test
    public void confirmedPermissionsAreNotAskedAgain() throws Exception {
        // commit() writes at once, so the flag is in place before the launch reads it.
        policyPrefs().edit().putBoolean("MSDK_PERMISSION_CONFIRMED", true).commit();
        final MSDKPolicyV2Activity activity = launch();
        PopupTests.await(() -> PopupTests.button(activity, Action.COMMIT) != null);
        PopupTests.button(activity, Action.COMMIT).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /** COMMIT, SKIP and ERROR count as consent, CANCEL as rejection; short calls are dropped. */
    @Test
    public void callbackProxyMapsActions() {
        final StringBuilder calls = new StringBuilder();
        // The proxy is used as the InvocationHandler, turning each onComplete call into onConfirm
        // or onCancel.
        MSDKPolicyPopupCallbackProxy handler = new MSDKPolicyPopupCallbackProxy() {
            @Override public void onCancel() { calls.append("cancel "); }

            @Override public void onConfirm() { calls.append("confirm "); }
        };
        IMSDKPopupWindowCallback cb = (IMSDKPopupWindowCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IMSDKPopupWindowCallback.class}, handler);
        cb.onComplete(Action.COMMIT, "");
        cb.onComplete(Action.CANCEL, "");
        cb.onComplete(Action.SKIP, "");
        // ERROR counts as consent even when it carries a message.
        cb.onComplete(Action.ERROR, "no popup");
        assertEquals("confirm cancel confirm confirm ", calls.toString());
    }
}
