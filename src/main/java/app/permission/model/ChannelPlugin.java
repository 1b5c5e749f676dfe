/*
 * Defines the contract for a channel implementation. SdkManager creates one by class name and
 * passes it lifecycle, account, payment, share, update and real-name calls, some unchanged and
 * some after building parameter objects.
 */
package app.permission.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public interface ChannelPlugin {
    /**
     * The callback given here is the same object SdkManager first passes to ShareManager.init.
     */
    void init(Activity activity, InitCallback callback);

    void login();

    void logout();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onApplicationCreate(Application app);

    void onStart(Activity activity);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void openUserCenter();

    void pay(PayParams params);

    void quit();

    void setSettingVisible(boolean visible);

    void setSdkUserInfo(UserInfo userInfo);

    void setUserInfo(GameUserInfo userInfo);

    void checkUpdate();

    void doRealName();

    void share(ShareParams params);

    void switchAccount();
}
