/*
 * Filters popup configs and shows the ones that pass, one at a time, as dialog fragments on the
 * main looper, then reports the outcome through a callback. shouldPopup runs on the calling thread
 * before anything is posted, and for CONDITION popups it may call HttpUtils.doGet. showAt then
 * chains itself from each button answer and records answered popups in SharedPreferences, which is
 * how ONCE popups are skipped later. complete sends every result, including early errors, to the
 * main thread.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;

/**
 * Decides whether a popup may show, and shows popups in MSDKDialogFragment on the UI thread.
 * The callback always runs on the UI thread.
 */
class MSDKPopupManager {
    /**
     * Preferences file that holds one boolean per popup, under the key KEY_SHOWN + popID.
     */
    private static final String FREQUENCY_SP = "MSDK_POPUP_FREQUENCY";
    private static final String KEY_SHOWN = "POPUP_SHOWN_";
    private static final String FRAGMENT_TAG = "MSDKPopup";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeping the application context where there is one stops the manager from holding an
     * activity. The context is only used for preferences and legality checks.
     */
    MSDKPopupManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app == null ? context : app;
    }

    /**
     * A popup may show when its content is legal, now (seconds) lies within [validTime,
     * expireTime] (0 = open), its platform is empty or names android, and its frequency allows:
     * ONCE until it was once answered other than CANCEL, ALWAYS, and CONDITION when checkCondition
     * is false (nothing asked) or its checkUrl is empty or answers HTTP 200.
     */
    boolean shouldPopup(MSDKPopupConfig config, boolean checkCondition) {
        if (config == null) {
            return false;
        }
        if (!config.checkLegality(context)) {
            MSDKPopupLog.d("popup " + config.popID + " is not legal");
            return false;
        }
        // Config times are compared in seconds. With validTime 100 and expireTime 200, a now of
        // 150 passes, while 99 or 201 is rejected. A bound of 0 or below is ignored.
        long now = System.currentTimeMillis() / 1000;
        if ((config.validTime > 0 && now < config.validTime) || (config.expireTime > 0 && now > config.expireTime)) {
            MSDKPopupLog.d("popup " + config.popID + " is out of its valid time");
            return false;
        }
        // A platform such as "iOS,Android" passes, because the value is lowercased and searched
        // for the substring.
        if (!TextUtils.isEmpty(config.validPlatform) && !config.validPlatform.toLowerCase().contains("android")) {
            return false;
        }
        switch (config.frequency) {
            case ONCE:
                return !getFrequencySp().getBoolean(KEY_SHOWN + config.popID, false);
            case CONDITION:
                if (!checkCondition || TextUtils.isEmpty(config.checkUrl)) {
                    return true;
                }
                return HttpUtils.doGet(Uri.parse(config.checkUrl)).status == HttpUtils.Response.HTTP_OK;
            default:
                return true;
        }
    }

    /**
     * Wraps the single config in a list, so both entry points share the same filtering and
     * chaining path.
     */
    void show(Activity activity, MSDKPopupConfig config, IMSDKPopupWindowCallback callback, boolean checkCondition) {
        ArrayList<MSDKPopupConfig> configs = new ArrayList<MSDKPopupConfig>();
        configs.add(config);
        show(activity, configs, callback, checkCondition);
    }

    /**
     * Shows the popups that may show, one after the other. COMMIT or SKIP goes on to the next; the
     * callback gets the answer of the last one, or the first CANCEL.
     */
    void show(final Activity activity, ArrayList<MSDKPopupConfig> configs,
              final IMSDKPopupWindowCallback callback, boolean checkCondition) {
        // Filtering happens before the post, so shouldPopup and any network call it makes run on
        // the caller's thread.
        final ArrayList<MSDKPopupConfig> popups = new ArrayList<MSDKPopupConfig>();
        for (MSDKPopupConfig config : configs) {
            if (shouldPopup(config, checkCondition)) {
                popups.add(config);
            }
        }
        if (popups.isEmpty()) {
            complete(callback, IMSDKPopupWindowCallback.Action.ERROR, "There are no valid popups to show!");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showAt(activity, popups, 0, callback);
            }
        });
    }

    /**
     * Runs on the main thread. Each button answer dismisses the fragment and then either recurses
     * with index + 1 or ends the chain. With three popups answered COMMIT, SKIP and COMMIT, the
     * callback fires once, with COMMIT, after the third.
     */
    private void showAt(final Activity activity, final ArrayList<MSDKPopupConfig> popups, final int index,
                        final IMSDKPopupWindowCallback callback) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            complete(callback, IMSDKPopupWindowCallback.Action.ERROR, "activity is finishing");
            return;
        }
        final MSDKPopupConfig config = popups.get(index);
        final MSDKDialogFragment fragment = MSDKDialogFragment.getInstance();
        fragment.loadLayout(new MSDKPopupDialogLayout(activity, config, new MSDKPopupDialogLayout.OnActionListener() {
            @Override
            public void onAction(IMSDKPopupWindowCallback.Action action, String schema) {
                fragment.dismiss();
                // CANCEL leaves the shown flag unset, so a ONCE popup that was cancelled can show
                // again.
                if (action != IMSDKPopupWindowCallback.Action.CANCEL) {
                    getFrequencySp().edit().putBoolean(KEY_SHOWN + config.popID, true).apply();
                }
                if (action != IMSDKPopupWindowCallback.Action.CANCEL && index + 1 < popups.size()) {
                    showAt(activity, popups, index + 1, callback);
                } else {
                    complete(callback, action, schema);
                }
            }
        }));
        fragment.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    private void complete(final IMSDKPopupWindowCallback callback, final IMSDKPopupWindowCallback.Action action,
                          final String schema) {
        if (callback == null) {
            return;
        }
        // Posting only when off the main looper means errors found on a caller thread still reach
        // the callback on the UI thread, while answers from button clicks are delivered directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onComplete(action, schema);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(action, schema);
                }
            });
        }
    }

    private SharedPreferences getFrequencySp() {
        return context.getSharedPreferences(FREQUENCY_SP, Context.MODE_PRIVATE);
    }
}
