/*
 * Runs a consent step at startup through a popup component reached by reflection, then either
 * requests permissions or closes. onCreate loads the layout, resolves the popup class and its
 * static methods into the Method fields, wraps an anonymous handler in a dynamic proxy of the
 * popup callback interface, and asks whether scene 0 has a popup. If it has one, the dialog is
 * shown with the proxy. Confirming reads MSDKConfig.ini, forwards three values to
 * requestRemoteConfig, enables device info and requests requiredPermissions. Cancelling disables
 * device info and finishes. With no popup, device info is enabled, the remote config is requested
 * and navigateTargetActivity runs at once.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity{

    private static final String CONFIG_INI = "MSDKConfig.ini";
    /**
     * The proxy built by initPopupCallback, passed as the callback argument of showDialogs.
     */
    private Object policyPopupCallback;
    private Class msdkPopupClazz;
    private Class popupCallbackClazz;
    private Method havePopupMethod;
    private Method showDialogMethodBySceneType;
    private Method requestRemoteConfigMethod;

    /**
     * Returns false when either reflected method is missing, so a build without the popup class
     * takes the no-dialog path in onCreate. Reflection failures are logged and also give false.
     */
    private boolean haveDialog(int scene) {
        if (havePopupMethod == null || showDialogMethodBySceneType == null) {
            return false;
        }
        try {
            // The target is static, so the receiver is null; the boxed result is unboxed to
            // boolean.
            return (boolean) havePopupMethod.invoke(null, this, scene);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }

        return false;
    }

    private void initMSDKPopup(Context context) {
        // initPopupCallback reads this field, so this method must run first.
        popupCallbackClazz = IMSDKPopupWindowCallback.class;
        try {
            // Every step shares one try, so any failure leaves the fields after it null. For
            // example, a missing showDialogs also leaves requestRemoteConfigMethod unset, and a
            // throwing init leaves all three lookups unset.
            msdkPopupClazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");
            
            Method initMethod = msdkPopupClazz.getMethod("init", Context.class);
            if (initMethod != null)
                initMethod.invoke(null, context);

            havePopupMethod = msdkPopupClazz.getMethod("havePopupWindow", Context.class, int.class);

            showDialogMethodBySceneType= msdkPopupClazz.getMethod("showDialogs", Activity.class, int.class, IMSDKPopupWindowCallback.class);
        
            requestRemoteConfigMethod = msdkPopupClazz.getMethod("requestRemoteConfig", String.class, String.class, String.class);

        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    private void initPopupCallback(){
        // Only onCancel and onConfirm are supplied here; the base handler decides which callback
        // methods reach them.
        MSDKPolicyPopupCallbackProxy handler = new MSDKPolicyPopupCallbackProxy(){
            @Override
            public void onCancel() {
                // Reject path: device info is turned off, the event is reported, and the activity
                // closes without asking for permissions.
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));
                finish();
            }

            @Override
            public void onConfirm() {
                // Confirm path: the remote config request is made before device info is enabled
                // and before the permission request.
                requestPopupRemoteConfig();
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                // Converts the inherited list into the array form that requestPermissions takes.
                String permissions[] = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissions);
            }
        };
        //dynamic proxy
        policyPopupCallback = Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{popupCallbackClazz}, handler);
    }
    
    private void requestPopupRemoteConfig(){
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = getAssets().open(CONFIG_INI);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String value= null;

            // Each pattern must match the whole trimmed line. For example, "MSDK_GAME_ID = 123"
            // yields "123", but "MSDK_GAME_ID=12a" matches nothing and leaves gameID unchanged.
            final Pattern popUrlPattern = Pattern.compile("^MSDK_POP_URL\\s*=\\s*(\\S+)$");
            final Pattern gameIDPattern = Pattern.compile("^MSDK_GAME_ID\\s*=\\s*(\\d+)$");
            final Pattern sdkKeyPattern = Pattern.compile("^MSDK_SDK_KEY\\s*=\\s*(\\w+)$");
            // A key that is absent from the file is passed on as an empty string.
            String popUrl = "";
            String gameID = "";
            String sdkKey = "";
            // Lines are read to the end, so when a key repeats, the last matching line wins.
            while ((value = br.readLine()) != null) {
                value = value.trim();
                Matcher popUrlMatcher = popUrlPattern.matcher(value);
                Matcher gameIDMatcher = gameIDPattern.matcher(value);
                Matcher sdkKeyMatcher = sdkKeyPattern.matcher(value);
                // The else-if chain lets a line fill at most one key.
                if (popUrlMatcher.find()) {
                    popUrl = popUrlMatcher.group(1);
                } else if (gameIDMatcher.find()) {
                    gameID = gameIDMatcher.group(1);
                } else if (sdkKeyMatcher.find()) {
                    sdkKey = sdkKeyMatcher.group(1);
                }
            }
            // The remote request is made even when some values are still empty; only a missing
            // method skips it.
            if (requestRemoteConfigMethod != null) {
                try{
                    requestRemoteConfigMethod.invoke(null, popUrl, gameID, sdkKey);
                } catch (IllegalAccessException e) {
                    MSDKPolicyLog.e(e.toString());
                } catch (InvocationTargetException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        }
        catch (IOException e) {
            // A missing or unreadable asset is logged, and no remote config request is made.
            MSDKPolicyLog.e(e.toString());
        } finally {
            // The readers are closed in the reverse order they were opened. Each close has its own
            // try, so one failure does not skip the rest.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                MSDKPolicyLog.e(e.toString());
            }
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                MSDKPolicyLog.e(e.toString());
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                MSDKPolicyLog.e(e.toString());
            }
        }
    }

    /**
     * Reports the show event first, then opens scene 0, the same scene that haveDialog checked.
     */
    private void showPolicyDialog(){
        MSDKPolicyTDMHelper.reportEvent( MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));
        try {
            // Called only after haveDialog(0) returned true, which requires this method to be
            // non-null.
            showDialogMethodBySceneType.invoke(null, this, 0, policyPopupCallback);
        } catch(IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch(InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout id is looked up by name at runtime rather than through a generated constant.
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this, "activity_msdk_policy_v2"));
        initMSDKPopup(this);
        // Must follow initMSDKPopup, because the proxy interface comes from popupCallbackClazz set
        // there.
        initPopupCallback();
        if (haveDialog(0)) {
            showPolicyDialog();
        } else {
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }
    }
}
