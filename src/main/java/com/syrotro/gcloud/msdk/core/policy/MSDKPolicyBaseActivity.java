/*
 * Reads the target and the permission list from its own manifest meta-data in onCreate.
 * requestPermissions then asks only for the missing ones. Every path ends in
 * navigateTargetActivity, which records consent, starts the target by class name and finishes this
 * screen. Once a permission result arrives, that answer is stored, so later calls skip the check.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Base of the policy screen. The activity's manifest meta-data names the activity started after
 * consent (MSDK_POLICY_TARGET_ACTIVITY, default the game activity) and the permissions asked for
 * after consent (MSDK_POLICY_PERMISSIONS, a comma list). Prefs MSDK_POLICY_PREFERENCES keep
 * MSDK_POLICY_ALLOWED (consent given) and MSDK_PERMISSION_CONFIRMED (permissions answered, not
 * asked again); the game activity clears them.
 */
public class MSDKPolicyBaseActivity extends Activity {
    private static final String POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";
    private static final String POLICY_ALLOWED = "MSDK_POLICY_ALLOWED";
    private static final String PERMISSION_CONFIRMED = "MSDK_PERMISSION_CONFIRMED";
    private static final String META_TARGET_ACTIVITY = "MSDK_POLICY_TARGET_ACTIVITY";
    private static final String META_PERMISSIONS = "MSDK_POLICY_PERMISSIONS";
    private static final String DEFAULT_TARGET_ACTIVITY = "com.tencent.tmgp.plugin.NGameActivity";
    /**
     * Only results with this code are handled in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Filled in onCreate from the comma list, trimmed, with blanks dropped: " a, ,b" gives [a, b].
     */
    protected ArrayList<String> requiredPermissions = new ArrayList<String>();
    /**
     * Replaced only when the meta-data gives a non-empty name.
     */
    private String targetActivity = DEFAULT_TARGET_ACTIVITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle metaData = null;
        try {
            // Looks up this exact class, so each subclass reads its own meta-data; on failure the
            // defaults stay.
            metaData = getPackageManager().getActivityInfo(new ComponentName(this, getClass()),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        }
        if (metaData != null) {
            String target = metaData.getString(META_TARGET_ACTIVITY);
            if (!TextUtils.isEmpty(target)) {
                targetActivity = target;
            }
            String permissions = metaData.getString(META_PERMISSIONS);
            if (!TextUtils.isEmpty(permissions)) {
                for (String permission : permissions.split(",")) {
                    if (!TextUtils.isEmpty(permission.trim())) {
                        requiredPermissions.add(permission.trim());
                    }
                }
            }
        }
    }

    /**
     * Asks for the permissions not yet granted, then goes on to the target activity once they are
     * answered. With none to ask for, or once answered before, it goes on at once.
     */
    protected void requestPermissions(String[] permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        // checkSelfPermission exists only from API 23, so on older devices, or after a stored
        // answer, missing stays empty and the screen goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !getPolicyPreferences().getBoolean(PERMISSION_CONFIRMED, false)) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            navigateTargetActivity();
            return;
        }
        MSDKPolicyLog.i("requestPermissions: " + missing);
        // The two-argument Activity overload, not this method: the answer comes back in
        // onRequestPermissionsResult.
        requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the subclass.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Stored whether granted or denied, so a denial does not prompt again.
        getPolicyPreferences().edit().putBoolean(PERMISSION_CONFIRMED, true).apply();
        navigateTargetActivity();
    }

    protected void navigateTargetActivity() {
        // Consent is written before the start, and it stays set even if starting fails.
        getPolicyPreferences().edit().putBoolean(POLICY_ALLOWED, true).apply();
        MSDKPolicyLog.i("navigateTargetActivity: " + targetActivity);
        try {
            // The class is looked up in this app's package; an unknown name throws, which is
            // caught below.
            startActivity(new Intent().setClassName(this, targetActivity));
        } catch (Exception e) {
            MSDKPolicyLog.e("navigateTargetActivity failed: " + e);
        }
        // Runs even when starting failed, so the screen closes either way.
        finish();
    }

    private SharedPreferences getPolicyPreferences() {
        // Uses the application context, so every activity of the app reads the same preferences
        // file.
        return getApplicationContext().getSharedPreferences(POLICY_PREFERENCES, Context.MODE_PRIVATE);
    }
}
