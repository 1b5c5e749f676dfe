/*
 * Adapts the ChannelPlugin lifecycle and account hooks to this channel, where most callbacks only
 * log or do nothing. The real work happens in a few places: onCreate keeps the activity, init
 * hands the activity and callback to the Pay singleton, and pay and share forward to Pay and
 * ShareManager. Pay stores the callback only during init, so init must run before pay, or Pay's
 * failure reports have no listener to reach.
 */
package com.tencent.tmgp.sdk.channels.msdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import app.device.DeviceUtils;
import app.permission.model.ChannelPlugin;
import app.permission.model.GameUserInfo;
import app.permission.model.InitCallback;
import app.permission.model.PayParams;
import app.permission.model.ShareManager;
import app.permission.model.ShareParams;
import app.permission.model.UserInfo;

public class MsdkPlugin implements ChannelPlugin {

    /**
     * Set only in onCreate; no other method of this class reads it.
     */
    private Activity mContext;
    private static final String TAG = "NSDK.MsdkPlugin";

    /**
     * Holds the last object passed to setUserInfo and stays null until then.
     */
    protected GameUserInfo mGameUserInfo;

    /**
     * Set by init; nothing else in this class reads it.
     */
    private InitCallback mListener;

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        mContext = activity;
        DeviceUtils.isDebuggable(activity);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void init(Activity activity, final InitCallback listener) {
        Log.i(TAG, "init");
        mListener = listener;
        // Pay is a process-wide singleton, so a later init replaces the activity and callback used
        // for every later payment.
        Pay.getIntance().init(activity, listener);
    }

    @Override
    public void login() {
        Log.i(TAG, "login");
    }

    @Override
    public void checkUpdate() {

    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");

    }

    @Override
    public void switchAccount() {
        Log.i(TAG, "switchAccount");

    }

    @Override
    public void doRealName() {
        Log.i(TAG, "doRealName");
    }

    @Override
    public void quit() {
        Log.i(TAG, "quit");

    }

    @Override
    public void pay(PayParams payParams) {

        Log.i(TAG, "pay");
        Pay.getIntance().toPay(payParams);
    }

    @Override
    public void setUserInfo(final GameUserInfo userInfo) {
        Log.i(TAG, "setUserInfo");

        // Stored before the type check; a null userInfo would throw a NullPointerException at
        // getType after this assignment.
        mGameUserInfo = userInfo;
        if ("updateInfo".equals(userInfo.getType())) {
        }
    }

    @Override
    public void setSdkUserInfo(UserInfo info) {

    }

    @Override
    public void share(ShareParams params) {
        Log.i(TAG, "share");
        ShareManager.getInstance().share(params);
    }

    @Override
    public void openUserCenter() {
        Log.i(TAG, "openUserCenter");

    }

    @Override
    public void setSettingVisible(boolean visible) {
        Log.i(TAG, "setSettingVisible");

    }
}
