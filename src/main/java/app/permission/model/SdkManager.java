/*
 * Lazily created singleton that sits between the game and one ChannelPlugin. onApplicationCreate
 * must run first: it creates the activity list, registers lifecycle tracking, sets up ConfigStore
 * and creates the plugin from the class named in the CHANNEL_PLUGIN manifest meta-data, exiting
 * the app on any failure. init then registers share targets with ShareManager, initializes the
 * plugin once and sets the initialized flag. Only share and pay check that flag. Every other call
 * is forwarded straight to the plugin and relies on onApplicationCreate having set it.
 */
package app.permission.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.device.ConfigStore;
import app.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {
    private static final String TAG = "NSDK";

    private static SdkManager instance;

    private boolean initialized = false;
    /**
     * Set only in onApplicationCreate; every method that forwards a call uses it.
     */
    private ChannelPlugin channel; // access SDK with the channel

    /**
     * Package-visible and reused by setUserInfo, so the game profile builds up across calls.
     */
    GameUserInfo userInfo;

    /**
     * Filled and emptied by lifecycleCallbacks; stays null until onApplicationCreate runs.
     */
    private List activities;

    private SdkManager() {

    }

    /**
     * The lock and the second null check stop two threads that both see null from each creating an
     * instance.
     */
    public static SdkManager getInstance() {
        if (instance == null) // single check for performance
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }

        return instance;
    }

    public void share(int mode, String text, String imageUrl, String videoUrl, String extra) {
        Log.i(TAG, "share");

        // Calls made before init finishes are logged and dropped, not queued.
        if (!initialized) {
            Log.i(TAG, "share not inited");
            return;
        }

        ShareParams params = new ShareParams();
        params.setType(mode);
        params.setText(text);
        params.setImagePath(imageUrl);
        params.setVideoPath(videoUrl);
        params.setExtra(extra);

        channel.share(params);
    }

    public void switchAccount() {
        Log.i(TAG, "switchAccount");

        channel.switchAccount();
    }

    /**
     * Matches by equals. Only activities created after onApplicationCreate registered the
     * callbacks, and not yet destroyed, are in the list.
     */
    public boolean containsActivity(Activity target) {
        for (Activity a : (List<Activity>) activities) {
            if (target.equals(a))
                return true;
        }

        return false;
    }

    /**
     * Compares against getLocalClassName, the class name relative to the app package, so callers
     * must pass that form.
     */
    public boolean hasActivityNamed(String name) {
        for (Activity a : (List<Activity>) activities) {
            if (name.equals(a.getLocalClassName()))
                return true;
        }

        return false;
    }

    public void checkUpdate() {
        Log.i(TAG, "checkUpdate");

        channel.checkUpdate();
    }

    public void doRealName() {
        Log.i(TAG, "doRealName");

        channel.doRealName();
    }

    public void init(Activity activity, InitCallback callback) {
        Log.i(TAG, "init");

        // A repeat call returns early, so the share targets and the plugin are set up at most
        // once.
        if (initialized) {
            Log.i(TAG, "init is inited");
            return;
        }

        // A failure while reading meta-data or registering share targets is only printed. Plugin
        // init still runs after it.
        try {
            String wxPid = DeviceUtils.getMetaData(activity, "WX_PID");
            String wxAppId = DeviceUtils.getMetaData(activity, "WX_APPID");
            // replace removes every occurrence of "wbkey" from the value, not only a leading one.
            String weiboAppKey = DeviceUtils.getMetaData(activity, "WEIBO_APPKEY").replace("wbkey", "");
            String weiboRedirectUrl = DeviceUtils.getMetaData(activity, "WEIBO_REDIRECT_URL");
            String weiboScope = DeviceUtils.getMetaData(activity, "WEIBO_SCOPE");
            Log.i(TAG, "weiboAppKey:" + weiboAppKey + " weiboRedirectUrl:" + weiboRedirectUrl + " weiboScope:" + weiboScope);
            String xhsAppKey = DeviceUtils.getMetaData(activity, "XHS_APPKEY");
            // ShareManager.init returns the manager, so the three registrations chain on it in
            // order.
            ShareManager.getInstance().init(activity, callback)
                    .registerWechat(wxPid, wxAppId)
                    .registerWeibo(weiboAppKey, weiboRedirectUrl, weiboScope)
                    .registerXhs(xhsAppKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        channel.init(activity, callback);
        // Set after channel.init returns, whether the callback later reports success or failure.
        initialized = true;
    }

    public void login() {
        Log.i(TAG, "login");

        channel.login();
    }

    public void logout() {
        Log.i(TAG, "logout");

        channel.logout();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Must run before any other method, because it creates the list and the plugin that the rest
     * depend on.
     */
    public void onApplicationCreate(Application app) {
        Log.i(TAG, "onApplicationCreate");

        try {
            // Created before the callbacks are registered, so the first onActivityCreated always
            // finds a list.
            activities = new ArrayList();

            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

            Context context = app.getApplicationContext();
            ConfigStore.getInstance().init(context, null);
            String channelName = DeviceUtils.getMetaData(context, "CHANNEL_PLUGIN");
            if (DeviceUtils.isBlank(channelName)) {
                throw new Exception("CHANNEL_PLUGIN is null! check AndroidManifest.xml");
            }

            Log.i(TAG, "init channelName:" + channelName);
            // Reflection needs a public no-argument constructor, and the class must implement
            // ChannelPlugin or the cast fails.
            channel = (ChannelPlugin) Class.forName(channelName).newInstance();
            channel.onApplicationCreate(app);
        } catch (Exception e) {
            e.printStackTrace();

            // A blank plugin name or any reflection or setup error ends the process here, not
            // later with a null plugin.
            DeviceUtils.exitApp();
        }
    }

    public void onApplicationTerminate(Application app) {
        Log.i(TAG, "onApplicationTerminate");

        // Unregisters the same object that onApplicationCreate registered. The list keeps whatever
        // it holds at that moment.
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Field initializer, so the object exists from construction, before onApplicationCreate
     * registers it.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private String tag = "NSDK.ActivityLifecycleCallbacks";

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.d(tag, "onActivityCreated " + activity.getLocalClassName());
            // Tracking happens here, apart from onActivityCreate, which only forwards to the
            // plugin.
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(tag, "onActivityDestroyed " + activity.getLocalClassName());
            // remove uses equals, so it drops the same instance that onActivityCreated added.
            activities.remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    /**
     * Forwards to the plugin only; tracking the activity is done by lifecycleCallbacks.
     */
    public void onActivityCreate(Activity activity) {
        Log.d(TAG, "onActivityCreate " + activity.getLocalClassName());
        channel.onCreate(activity);
    }

    public void onActivityDestroy(Activity activity) {
        Log.d(TAG, "onActivityDestroy " + activity.getLocalClassName());
        channel.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        channel.onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        channel.onPause(activity);
    }

    public void onRestart(Activity activity) {
        channel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        channel.onResume(activity);
    }

    public void onStart(Activity activity) {
        channel.onStart(activity);
    }

    public void onStop(Activity activity) {
        channel.onStop(activity);
    }

    public void openUserCenter() {
        Log.i(TAG, "openUserCenter");

        channel.openUserCenter();
    }

    public void pay(int rechargeType, String productId, String orderId, String orderInfo) {
        Log.i(TAG, "pay");

        if (!initialized) {
            Log.i(TAG, "pay not inited");
            return;
        }

        PayParams params = new PayParams();
        // Packing the four values into PayParams is left to parseParams.
        params.parseParams(rechargeType, productId, orderId, orderInfo);
        channel.pay(params);
    }

    public void quit() {
        Log.i(TAG, "quit");

        channel.quit();
    }

    public void setSdkUserInfo(String jsonString) {
        Log.i(TAG, "setSdkUserInfo");

        // A fresh UserInfo is parsed on each call, unlike setUserInfo, which reuses its object.
        UserInfo userInfo = new UserInfo();
        userInfo.parseUserInfo(jsonString);

        channel.setSdkUserInfo(userInfo);
    }

    public void setSettingVisible(boolean visible) {
        Log.i(TAG, "setSettingVisible");

        channel.setSettingVisible(visible);
    }

    public void setUserInfo(String jsonString) {
        Log.i(TAG, "setUserInfo");

        // Created once, on first use. Later calls merge new JSON into the same object, and the
        // plugin gets that same reference each time.
        if (userInfo == null) {
            userInfo = new GameUserInfo();
        }

        // Parse errors are handled inside parseJson, so the plugin is still called with the object
        // as it stands.
        userInfo.parseJson(jsonString);
        channel.setUserInfo(userInfo);
    }
}
