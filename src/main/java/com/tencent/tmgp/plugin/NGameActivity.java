/*
 * Hosts the Unity game and serves as the Java side of the bridge that Unity C# code calls. Native
 * plugin libraries load once when the class loads. Each lifecycle callback goes to the Unity base
 * class first, then to the fold-screen helper, the embedded manager, the SDK manager and the
 * GCloud lifecycle dispatcher. Public methods cover permissions, a bound voice service, vibration,
 * launcher icon aliases, saving photos, the splash and video overlay, SDK login, pay and share,
 * HTTP requests and device queries. Results return asynchronously through sendMsgToUnity. Callback
 * targets for those results are kept in fields: the permission callback pair, and the HTTP
 * callback pair set by setHttpCallback.
 */
package com.tencent.tmgp.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.device.DeviceUtils;
import app.device.PermissionManager;
import app.permission.model.SdkManager;
import app.shell.exec.SupportChecker;
import app.shell.exec.SupportCallback;
import requester.PermissionRequest;
import checker.PermissionChecker;
import context.BaseContextHelper;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;
import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.pelronix.embedded.PxEmbedMgr;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.httpdns.HttpDnsResolver;
import com.tencent.gcloud.plugin.PluginUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the Unity player activity, so mUnityPlayer, used for the splash overlay and the message
 * box, comes from the base class and exists only after super.onCreate.
 */
public class NGameActivity extends UnityPlayerActivity {

    private static final String TAG = "unity.NGameActivity";
    /**
     * Used only as part of the marker that SetLaunchIntent looks for in an incoming VIEW URI.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Read only by InitBugly when it starts the crash reporter.
     */
    private static final String BUGLY_APP_ID_ANDROID = "YOUR_BUGLY_APP_ID";
    /**
     * MALE_ROLE_COUNT and MALE_ROLE_ICON_COUNT bound the nested loop in ChangeAppIcon, so 5 × 26 =
     * 130 numbered aliases are disabled or skipped on each icon change.
     */
    private static final int MALE_ROLE_COUNT = 5;
    private static final int MALE_ROLE_ICON_COUNT = 26;

    static {
        // Runs once, when the class is first loaded and before any onCreate, so these native
        // libraries are present before Unity or SDK code needs them; they load in this order, and
        // a failure in one is only logged, so the rest still load.
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPelroNix");
        loadPluginByReflection("GPM");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("tgpa");
    }

    /**
     * Exposes the inherited player instance to code that holds this activity.
     */
    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /**
     * Created lazily on the UI thread by playVideoView; setInitFinished and destroyVideoView
     * dereference it without a check, so they depend on playVideoView having run first, as
     * onCreate does.
     */
    private VideoViewHelper videoViewHelper;

    /**
     * 通过PluginUtils反射加载插件库，失败时直接用System.loadLibrary加载
     */
    public static void loadPluginByReflection(String libName) {
        try {
            // 先访问PluginUtils，确保其类已初始化
            int i = PluginUtils.a;
            // A missing method, an access error or an exception thrown by the invoked method all
            // land in the catch below and fall back to System.loadLibrary.
            Method method = PluginUtils.class.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(PluginUtils.class, libName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The inner catch takes Throwable because a failed native load throws
                // UnsatisfiedLinkError, an Error rather than an Exception; catching it keeps the
                // static initializer, and so the class, from failing.
                System.loadLibrary(libName);
            } catch (Throwable saveE) {
                saveE.printStackTrace();
            }
        }
    }

    private Button button;
    /**
     * Set by SetLaunchIntent from a matching VIEW intent and handed out, and optionally cleared,
     * by GetLaunchIntent.
     */
    private String mLaunchIntent;
    /**
     * Obtained in onCreate; every vibrator method below dereferences it, so they must not be
     * called before onCreate.
     */
    private Vibrator mVibrator;
    /**
     * Amplitude passed to VibrationEffect.createOneShot, which accepts 1 to 255 or
     * VibrationEffect.DEFAULT_AMPLITUDE; 255 is the strongest level.
     */
    private int mVibratorAmplitude = 255;

    protected void attachBaseContext(Context base){
        // The base context must be attached by super first, so the helper sees an activity with a
        // usable context.
        super.attachBaseContext(base);
        BaseContextHelper.attach(this);
    }
    // 是否在后台
    private boolean activityBack = false;
    /**
     * Set by createVoiceService, invoked each time the service connects, and cleared in onDestroy.
     */
    private VoicePlayerService.VoiceCallBack initFinishCb;
    /**
     * Created by initSplashView and added on top of the Unity view; null once removeSplashView has
     * run.
     */
    private ImageView splashView = null;
    /**
     * Milliseconds: autoSplashView switches to the health image after 3000 ms and checks for
     * removal after 6000 ms.
     */
    private long SPLASH_TIME = 3000;
    /**
     * healthSplashed and gameResLoaded are both needed for autoSplashView's delayed runnable to
     * remove the splash; setResLoaded sets the second one.
     */
    private boolean healthSplashed = false;
    private boolean gameResLoaded = false;
    /**
     * Unity object and method that httpRequest reports to; both stay empty strings until
     * setHttpCallback is called.
     */
    private String httpCallbackObject = "";
    private String httpCallbackMethod = "";
    /**
     * Milliseconds, used as both the connect and the read timeout in httpRequest; setHttpTimeout
     * sets it from seconds.
     */
    private int httpTimeout = 5000;
    /**
     * When true, httpRequest resolves the host through HttpDnsResolver and connects to the first
     * returned IP.
     */
    private boolean httpDNS = false;
    /**
     * Null until loadTestConfig reads the optional test file, and stays null if that file is
     * missing or cannot be read.
     */
    private String testCfg = null;
    final String[] permissions = {"android.permission.READ_PHONE_STATE"};
    /**
     * Every request in this class uses this single code, and onRequestPermissionsResult does not
     * compare codes before firing the pending Unity callback.
     */
    private final int PermissionRequestCode = 100;
    /**
     * permissionCbObj and permissionCbMethod hold one pending Unity target, stored by
     * RequestAndroidPermissionWithCallback and cleared after the next permission result.
     */
    private String permissionCbObj = null;
    private String permissionCbMethod = null;

    /** Overrides start */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        Log.d(TAG, "PermissionsChange v2");
        // super.onCreate creates mUnityPlayer, which the splash video and later overlays attach
        // to, so it must come before them.
        super.onCreate(savedInstanceState);
        FoldScreenHelper.getInstance().init(this);
        // The crash reporter is set up before the remaining setup steps, so it is running while
        // they execute.
        InitBugly();
        InitDisplayCutoutMode();
        loadTestConfig();

        // false means the asset is first copied to external storage and played from there; see
        // playVideoView.
        playVideoView("general/video/splash.mp4",false);

        // Observers are registered by class name before onCreate is dispatched, so each of them
        // receives this onCreate.
        GCloudAppLifecycle gCloudAppLifecycle = GCloudAppLifecycle.Instance;
        gCloudAppLifecycle.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        // 加载tdm模块
        gCloudAppLifecycle.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        // 初始化msdk 生命周期
        gCloudAppLifecycle.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        gCloudAppLifecycle.onCreate(this, savedInstanceState);

        // 震动管理
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Captures a launch URI from the intent that started the activity; onNewIntent repeats
        // this for later intents.
        SetLaunchIntent();
    }

    /**
     * Shows the ratio-specific logo image, switches it to the health image after SPLASH_TIME, and
     * after twice that marks the health splash done, removing the overlay only if setResLoaded has
     * already run. new Handler() binds to the calling thread's looper, so this must be called from
     * a thread that has one.
     */
    private void autoSplashView() {
        initSplashView("logo" + getSplashSuffix());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                NGameActivity.this.changeSplashImage("health" + NGameActivity.this.getSplashSuffix());
            }
        }, SPLASH_TIME);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.i(TAG, "autoSplashView removeSplashView gameResLoaded:" + NGameActivity.this.gameResLoaded);
                NGameActivity.this.healthSplashed = true;
                if(NGameActivity.this.gameResLoaded ){
                    NGameActivity.this.removeSplashView();
                }
            }
        }, SPLASH_TIME * 2);
    }

    private void InitBugly() {
        // Builds the crash reporter strategy; the channel defaults to "Android Origin" and is
        // replaced only when assets/config.cfg parses as JSON and has a "Channel" key.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        String config = DeviceUtils.readAssetFile(getApplicationContext(), "config.cfg");
        String channel = "Android Origin";
        if (config != null) {
            try {
                JSONObject object = new JSONObject(config);
                if (object.has("Channel")) {
                    channel = object.getString("Channel");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, config);
            }
        }
        strategy.setAppChannel(channel);
        CrashReport.initCrashReport(this, BUGLY_APP_ID_ANDROID, false, strategy);
    }

    @SuppressLint("InlinedApi")
    private void InitDisplayCutoutMode() {
        // 自适应刘海屏 --Start--
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            com.huawei.hms.activity.a_2.a(lp, 1);
            // The params from getAttributes are applied only when passed back through
            // setAttributes.
            getWindow().setAttributes(lp);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            /*透明导航栏*/
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 全面屏
        setSystemUiVisibility();
        // 自适应刘海屏 --End--
    }

    @SuppressLint("InlinedApi")
    private void setSystemUiVisibility() {
        // IMMERSIVE_STICKY with HIDE_NAVIGATION and FULLSCREEN hides both system bars; a swipe
        // shows them briefly and they hide again, while the LAYOUT flags keep the content laid out
        // as if the bars were absent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Picks the drawable suffix from the screen ratio compared with 16:9 (about 1.7778); a ratio
     * of at least 1.9556 gives "_x", at most 1.4222 gives "_ipad", anything between gives "".
     */
    private String getSplashSuffix() {
        double screenRatio = DeviceUtils.getScreenRatio(this);
        double standardRatio = 1.7777778F;
        // Example: a 2.1667 ratio is above 1.9556 and returns "_x"; 1.3333 is below 1.4222 and
        // returns "_ipad"; 1.6 falls through to "".
        if (screenRatio >= 1.1 * standardRatio) {
            return "_x";
        }
        if (screenRatio <= standardRatio * 0.8) {
            return "_ipad";
        }
        return "";
    }

    private void loadTestConfig() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable, and then no
            // test config is read.
            File externalFilesDir = getExternalFilesDir("");
            if (externalFilesDir != null) {
                testCfg = DeviceUtils.readTextFile(externalFilesDir.getAbsolutePath() + "/lovetest.txt");
                if (!DeviceUtils.isBlank(testCfg)) {
                    Log.d(TAG, testCfg);
                }
            }
        } catch (Exception e) {
            // 测试配置可选，读取失败时忽略
        }
    }

    public String readTestConfig() {
        // Returns null when no test file was read.
        return testCfg;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // setIntent is needed because getIntent would otherwise keep returning the intent that
        // first started the activity, and SetLaunchIntent reads getIntent.
        setIntent(intent);

        // “SdkManager” 用于 MSDK 的登录、分享、支付等操作接口
        SdkManager.getInstance().onNewIntent(this, intent);

        GCloudAppLifecycle.Instance.onNewIntent(intent);

        SetLaunchIntent();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // activityBack is cleared before the base resumes, and onPause sets it again; onStop and
        // onStart read it to tell a stop after a pause from other paths.
        activityBack = false;
        super.onResume();
        PxEmbedMgr.OnResumed(this);

        SdkManager.getInstance().onResume(this);

        GCloudAppLifecycle.Instance.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        activityBack = true;
        super.onPause();
        PxEmbedMgr.OnPaused(this);

        SdkManager.getInstance().onPause(this);

        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();

        SdkManager.getInstance().onRestart(this);

        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        // When the activity was paused and not resumed, the Unity base receives one more pause and
        // a focus loss before the stop is passed on.
        if(activityBack) {
            super.onPause();
            super.onWindowFocusChanged(false);
        }
        super.onStop();
        FoldScreenHelper.getInstance().onActivityStop(this);
        PxEmbedMgr.OnStopped(this);

        SdkManager.getInstance().onStop(this);

        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The SDK manager is told about the destroy before the Unity base tears down.
        SdkManager.getInstance().onActivityDestroy(this);
        super.onDestroy();

        GCloudAppLifecycle.Instance.onDestroy();

        // Dropping the reference means a late onServiceConnected will not call back into a
        // destroyed activity's callback.
        initFinishCb = null;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        FoldScreenHelper.getInstance().onActivityStart(this);
        PxEmbedMgr.OnStarted(this);

        //检测模拟器
        float total = DeviceUtils.getTotalMemory(this);

        // Crash reporting is turned off on an emulator or when memory lies between 1 and 2500; a
        // reading of 0 or 1 leaves it on, so a failed read does not disable it. Example: 2048
        // disables it and 4096 does not. Nothing in this class turns it back on.
        if (isEmulator() || (total < 2500.0f && total > 1.0f)) {
            Log.d(TAG,"emulator reporter close");
            CrashReport.closeNativeReport();
            CrashReport.closeBugly();
            CrashReport.enableBugly(false);
        }else{
            Log.d(TAG,"emulator reporter open");
        }

        SdkManager.getInstance().onStart(this);

        GCloudAppLifecycle.Instance.onStart();

        // If the activity is still marked as backgrounded, the base receives a resume and a focus
        // gain now, and the real onResume later calls super.onResume again.
        if (activityBack) {
            Log.d(TAG, "call onResume because activity background");
            super.onResume();
            super.onWindowFocusChanged(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenHelper.getInstance().onActivityConfigurationChange(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 获取安卓权限后回调
        if (!IsStringEmpty(permissionCbObj) && !IsStringEmpty(permissionCbMethod)) {
            sendMsgToUnity(permissionCbObj, permissionCbMethod, "");
            permissionCbObj = null;
            permissionCbMethod = null;
        }

        // While PermissionManager has a request running it receives the result; otherwise the
        // result is only logged.
        if(PermissionManager.getInstance().isRequesting())
        {
            PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("onRequestPermissionsResult ");
            builder.append("requestCode:").append(requestCode);
            // The platform supplies the two arrays with the same length; example log:
            // "onRequestPermissionsResult requestCode:100 android.permission.RECORD_AUDIO:0",
            // where 0 is PERMISSION_GRANTED and -1 is denied.
            for (int i = 0; i < permissions.length; i++) {
                builder.append(" ").append(permissions[i]).append(":").append(grantResults[i]);
            }
            Log.i(TAG, builder.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        SdkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);

        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }
    /** Overrides end */

    /**
     * check string null or equals ""
     */
    private boolean IsStringEmpty(String str) {
        // trim() makes a whitespace-only string count as empty as well.
        return str == null || str.trim().length() == 0;
    }

    /** Permission Start */
    // 只申请尚未授予的权限
    private void RequestPermission(Activity activity, List<String> permissionList, int requestCode) {
        // A null activity or list does nothing, null entries are skipped, and when every
        // permission is already granted no dialog opens, so onRequestPermissionsResult is not
        // called for that request.
        if (activity != null && permissionList != null) {
            List<String> deniedList = new ArrayList<>();
            for (int i = 0; i < permissionList.size(); i++) {
                String permission = permissionList.get(i);
                if (permission != null
                        && PermissionChecker.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }
            if (deniedList.size() > 0) {
                PermissionRequest.requestPermissions(activity, deniedList.toArray(new String[deniedList.size()]), requestCode);
            }
        }
    }

    private void GCloudSDKRequestDynamicPermissions() {
        List<String> permissionList = new ArrayList<>();
        // On API 29 and above the list stays empty, and RequestPermission then does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissionList.add("android.permission.READ_PHONE_STATE");
        }
        RequestPermission(this, permissionList, PermissionRequestCode);
    }

    public void GCloudSDKRequestAudioPermission() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add("android.permission.RECORD_AUDIO");
        RequestPermission(this, permissionList, PermissionRequestCode);
    }

    public void GCloudSDKRequestBasePermissions() {
        Log.d(TAG, "GCloudSDKRequestBasePermissions");
        // SdkManager.onActivityCreate runs only from onAllGranted;
        // GCloudSDKRequestDynamicPermissions is called as soon as requestPermissions returns, not
        // from that callback.
        PermissionManager.getInstance().requestPermissions(this, new PermissionManager.PermissionCallback() {
            @Override
            public void onAllGranted() {
                SdkManager.getInstance().onActivityCreate(NGameActivity.this);
            }
        });
        GCloudSDKRequestDynamicPermissions();
    }

    public void GCloudSDKRequestStoragePermission() {
        // Above API 28 no storage request is made.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            RequestPermission(this, permissionList, PermissionRequestCode);
        }
    }

    public boolean GCloudSDKStoragePermissionGranted() {
        // Above API 28 this reports true without checking; on older versions both WRITE and READ
        // must be granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return true;
        }
        if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean IsAndroidPermissionGranted(String permission) {
        // Below API 23 permissions are granted at install time, so true is returned without a
        // check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionChecker.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void RequestAndroidPermission(String permission) {
        // Below API 23 nothing is requested and nothing is sent to Unity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(permission);
            RequestPermission(this, permissionList, PermissionRequestCode);
        } else {
            Log.d(TAG, "android api level less then 23, don't request permission dynamicly");
        }
    }

    /**
     * Only one callback target is stored; a second call before a result overwrites the first. If
     * the permission is already granted, nothing is requested and the target is called at once.
     */
    public void RequestAndroidPermissionWithCallback(String permission, String permissionCbObj, String permissionCbMethod) {
        // Below API 23 nothing is requested, no target is stored and the Unity callback never
        // fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (IsAndroidPermissionGranted(permission)) {
                sendMsgToUnity(permissionCbObj, permissionCbMethod, "");
                return;
            }
            this.permissionCbObj = permissionCbObj;
            this.permissionCbMethod = permissionCbMethod;
            List<String> permissionList = new ArrayList<>();
            permissionList.add(permission);
            RequestPermission(this, permissionList, PermissionRequestCode);
        } else {
            Log.d(TAG, "android api level less then 23, don't request permission dynamicly");
        }
    }
    /** Permission End */

    // 获取游戏启动参数
    public void SetLaunchIntent() {
        // 保存当前启动的来源
        Log.d(TAG, "SetLaunchIntent");
        // Only a VIEW intent whose data URI, once percent-decoded, contains "lvtlk" followed by
        // QQ_APP_ID replaces mLaunchIntent; any other intent leaves the earlier value in place.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String launchInfo = Uri.decode(uri.toString());
                if (launchInfo.contains("lvtlk" + QQ_APP_ID)) {
                    mLaunchIntent = launchInfo;
                    Log.d(TAG, "SetLaunchIntent final get uri = " + mLaunchIntent);
                }
            }
        }
    }

    // C#调用接口，获取sdk的Launch uri
    public String GetLaunchIntent(boolean isGetOnce) {
        Log.d(TAG, "GetLaunchIntent final get uri = " + mLaunchIntent);
        // With isGetOnce true the value is returned and then cleared, so a second call returns
        // null until a new matching intent arrives.
        String launchIntent = mLaunchIntent;
        if (isGetOnce) {
            mLaunchIntent = null;
        }
        return launchIntent;
    }

    /** Voice Start */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // The binder is cast to VoicePlayerService.LocalBinder, so this connection works only
            // with the in-process service; the stored callback runs on every connection,
            // reconnects included.
            NGameActivity.this.voiceService = ((VoicePlayerService.LocalBinder)service).getService();
            if(NGameActivity.this.initFinishCb != null)
            {
                NGameActivity.this.initFinishCb.Callback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Called only when the service connection is lost unexpectedly; a normal unbind goes
            // through destroyVoiceService.
            NGameActivity.this.voiceService = null;
        }
    };

    private VoicePlayerService voiceService = null;

    // 创建语音服务
    public void createVoiceService(VoicePlayerService.VoiceCallBack callBack) {
        Log.d(TAG, "createVoiceService");
        Intent intent = new Intent(NGameActivity.this, VoicePlayerService.class);
        // From API 26 a started service must be launched with startForegroundService, and the
        // service then has to call startForeground within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // onServiceConnected arrives later on the main thread and reads initFinishCb, so the
        // callback is stored before binding.
        initFinishCb = callBack;
        // BIND_AUTO_CREATE creates the service if needed; the binding keeps it alive until
        // destroyVoiceService unbinds it.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // 销毁语音服务
    public void destroyVoiceService() {
        // Must follow createVoiceService, since unbindService throws IllegalArgumentException for
        // a connection that is not bound; the service is then also stopped and the cached
        // reference dropped.
        unbindService(mServiceConnection);
        Intent intent = new Intent(NGameActivity.this, VoicePlayerService.class);
        stopService(intent);
        voiceService = null;
    }

    // 获取语音服务
    public VoicePlayerService GetVoiceSerVice() {
        // Returns null before the connection arrives or after destroyVoiceService, so callers must
        // check the result.
        if (voiceService == null) {
            Log.e(TAG, "voiceService is null, please call createVoiceService first!");
        }
        return voiceService;
    }

    // C#接口，设置通知信息（前后台切换）
    public void setVoicePlayNotificationInfo(String title, String context) {
        // Static setter on the service class; it does not need the service to be bound.
        VoicePlayerService.SetNotificationInfo(title, context);
    }
    /** Voice End */

    /** Vibrator Start */
    public boolean HasVibrator() {
        return mVibrator.hasVibrator();
    }

    public boolean HasVibratorAmplitude() {
        // Amplitude control exists only from API 26; older devices report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mVibrator.hasAmplitudeControl();
        }
        return false;
    }

    public void SetVibratorDefaultAmplitude(int mVibratorAmplitude) {
        this.mVibratorAmplitude = mVibratorAmplitude;
    }

    public void StartVibrator(long milliseconds) {
        // Below API 26 nothing vibrates; the one-shot uses the amplitude last stored by
        // SetVibratorDefaultAmplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, mVibratorAmplitude);
            mVibrator.vibrate(effect);
        }
    }

    public void StartVibratorWave(long[] timings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // timings alternate off and on, starting with off, and -1 means no repeat. Example:
            // {0, 200, 100, 300} vibrates 200 ms, pauses 100 ms, then vibrates 300 ms once.
            VibrationEffect effect = VibrationEffect.createWaveform(timings, -1);
            mVibrator.vibrate(effect);
        }
    }

    public void StopVibrator() {
        // cancel works on all API levels and stops both one-shot and waveform effects.
        mVibrator.cancel();
    }
    /** Vibrator End */

    // 切换桌面图标（启用对应的activity-alias，停用其余的）
    public void ChangeAppIcon(String iconName) {
        PackageManager packageManager = getPackageManager();
        // A blank name selects the "Default" alias and leaves it as it is; any other name first
        // disables the Default alias, even when the name is "Default", in which case it is
        // re-enabled below.
        if (DeviceUtils.isBlank(iconName)) {
            iconName = "Default";
        } else {
            packageManager.setComponentEnabledSetting(new ComponentName(this,
                    "com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity" + "Default"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        Log.i(TAG, "ChangeAppIcon:" + iconName);
        String aliasName = "com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity" + iconName;
        // Only the exact ENABLED state counts; an alias still in its manifest DEFAULT state does
        // not return early and is set to ENABLED explicitly.
        if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                == packageManager.getComponentEnabledSetting(new ComponentName(this, aliasName))) {
            Log.i(TAG, "ChangeAppIcon: " + aliasName + " already enabled!");
            return;
        }
        Log.i(TAG, "ChangeAppIcon Enable:" + aliasName);
        // DONT_KILL_APP keeps the running process alive while components are toggled.
        packageManager.setComponentEnabledSetting(new ComponentName(this, aliasName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Disables every numbered alias except the chosen one; for example iconName "3_12" enables
        // the prefix plus "3_12" and disables the other 129 names built as prefix plus role and
        // icon, such as the prefix plus "2_7".
        for (int role = 1; role <= MALE_ROLE_COUNT; role++) {
            for (int icon = 1; icon <= MALE_ROLE_ICON_COUNT; icon++) {
                String otherAlias = String.format("%s%d_%d", "com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity",
                        role, icon);
                if (!otherAlias.equals(aliasName)) {
                    packageManager.setComponentEnabledSetting(new ComponentName(this, otherAlias),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }
    }

    // 保存图片到相册
    public void SavePhoto(String path) {
        // decodeFile returns null for a missing or undecodable file, and the method then returns
        // without saving or reporting anything.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getPath());
        if (bitmap == null) {
            return;
        }
        // The file name is the current time in milliseconds plus ".jpg", so saves made at
        // different milliseconds do not overwrite each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        // Saved under an "images" folder in the app-specific Pictures directory; mkdir creates
        // only that last folder.
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file, false)) {
            // Quality 100 is the highest JPEG setting; try-with-resources closes the stream, and a
            // write failure returns before the gallery steps.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // insertImage adds the saved file to the system image store; if it fails, the error is
            // logged and the scan still runs.
            MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), file.getAbsolutePath(),
                    fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // After the scan completes, a scanner broadcast is sent for the resulting URI and a
        // success toast is shown.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(uri);
                NGameActivity.this.sendBroadcast(intent);
                // The scan completes on a background thread, so the toast is shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NGameActivity.this.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void initSplashView(final String imageName){
        Log.d(TAG, "initSplashView");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NGameActivity.this.splashView = new ImageView(NGameActivity.this);
                // The drawable is looked up by name at run time; getIdentifier returns 0 for an
                // unknown name, and setBackgroundResource(0) leaves the view with no background.
                int resId = NGameActivity.this.getResources().getIdentifier(imageName, "drawable", NGameActivity.this.getPackageName());
                NGameActivity.this.splashView.setBackgroundResource(resId);
                NGameActivity.this.mUnityPlayer.addView(NGameActivity.this.splashView);
            }
        });
    }

    private void changeSplashImage(final String imageName) {
        Log.d(TAG, "changeSplashImage");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // splashView is dereferenced without a check, so this relies on initSplashView
                // having run and removeSplashView not having run yet.
                int resId = NGameActivity.this.getResources().getIdentifier(imageName, "drawable", NGameActivity.this.getPackageName());
                NGameActivity.this.splashView.setBackgroundResource(resId);
            }
        });
    }

    private void removeSplashView() {
        Log.i(TAG, "removeSplashView");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated removals harmless; nulling the field marks the
                // overlay as gone.
                if (NGameActivity.this.splashView != null) {
                    NGameActivity.this.mUnityPlayer.removeView(NGameActivity.this.splashView);
                    NGameActivity.this.splashView = null;
                }
            }
        });
    }

    public void setResLoaded() {
        Log.i(TAG, "setResLoaded healthSplashed:" + String.valueOf(healthSplashed));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setResLoaded2 healthSplashed:" + String.valueOf(NGameActivity.this.healthSplashed));
                // Only records the flag on the UI thread; the removal decision is made by the
                // delayed runnable in autoSplashView.
                NGameActivity.this.gameResLoaded = true;
                if (NGameActivity.this.healthSplashed) {
                    // 此处不移除闪屏
                }
            }
        });
    }

    void setInitFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setInitFinished and destroyVideoView both reach videoViewHelper on the UI thread
                // and depend on playVideoView having created it.
                videoViewHelper.setInitFinished();
            }
        });
    }

    void destroyVideoView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoViewHelper.destroyVideoView();
            }
        });
    }

    /**
     * 播放路径path = assets/general/video/xxx.mp4
     * @param path
     * @param directPlayPath true=直接播放本路径 false=拷贝到"/update/"+path后播放
     */
    void playVideoView(final String path, final boolean directPlayPath){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The helper is created on first use, always on the UI thread, so later calls
                // share one instance.
                if (videoViewHelper == null) videoViewHelper = new VideoViewHelper();
                if (directPlayPath) {
                    videoViewHelper.playVideoView(NGameActivity.this, path, directPlayPath);
                }
                else {
                    try {
                        // 把assets文件拷贝到外部存储目录中
                        String newPath = NGameActivity.this.getExternalFilesDir(null).getPath() + "/update/" + path;
                        File f = new File(newPath);
                        // The asset is copied only when the target file is absent, so an existing
                        // file at that path is played as it is.
                        if(!f.exists()) {                         //复制asset/general/video -> newPath
                            if (!f.getParentFile().exists()) {
                                if (!f.getParentFile().mkdirs()) {
                                    // A failed mkdirs throws into the catch below, which logs the
                                    // error, and no video is played.
                                    throw new Exception("playVideoView mkdirs fail !!!" + f.getParentFile().getAbsolutePath());
                                }
                            }
                            // Copies the asset in 1 KB chunks; try-with-resources closes both
                            // streams even when a read or write fails.
                            try (InputStream is = NGameActivity.this.getAssets().open(path);
                                 OutputStream os = new FileOutputStream(new File(newPath), false)) {
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, len);
                                }
                                os.flush();
                            }
                        }
                        videoViewHelper.playVideoView(NGameActivity.this, newPath, directPlayPath);
                    }
                    catch (Exception e) {
                        Log.e(TAG, "playVideoView copy Exception");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Like the SDK wrappers below it, this posts the call to the UI thread, whichever thread it is
     * called from, and returns at once.
     */
    public void checkUpdate(){
        Log.i(TAG, "checkUpdate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().checkUpdate();
            }
        });
    }

    public void doRealName(){
        Log.i(TAG, "doRealName");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().doRealName();
            }
        });
   }

   public void login() {
       Log.i(TAG, "login");
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               SdkManager.getInstance().login();
           }
       });
   }
      public void logout() {
        Log.i(TAG, "logout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().logout();
            }
        });
    }

      // 接收平台登录态更新
      public void setUserInfo(String userInfo) {
        Log.i(TAG, "setUserInfo");
        Log.d(TAG, "setUserInfo: " + userInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The full user info is written to the debug log before the call is passed to the
                // UI thread.
                SdkManager.getInstance().setUserInfo(userInfo);
            }
        });
    }

    //MSDK正常支付实现
       public void pay(final int flowKey, final String pfKey, final String goodsMetaData, final String orderTimeStamp) {
        Log.i(TAG, "pay");
        // The order time stamp is written to the debug log; all four values go unchanged to
        // SdkManager.pay.
        Log.d(TAG, "orderInfo:" + orderTimeStamp);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               SdkManager.getInstance().pay(flowKey, pfKey, goodsMetaData,  orderTimeStamp);
            }
        });
    }

    public void openUserCenter(){
        Log.i(TAG, "openUserCenter");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().openUserCenter();
            }
        });
    }

    public void quit(){
        Log.i(TAG, "quit");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().quit();
            }
        });
    }

    public void switchAccount() {
        Log.i(TAG, "switchAccount");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().switchAccount();
            }
        });
    }

    public void initSdk(){
        Log.i(TAG, "initSdk");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener routes every SDK result to Unity through sendMsgToUnity, using the
                // targets stored by the set*Callback methods; it is initialized before
                // SdkManager.init receives it.
                PluginListener listener = PluginListener.getInstance();
                listener.init(NGameActivity.this, new PluginListener.UnityCallback() {
                    @Override
                    public void execute(String object, String name, String meta) {
                        NGameActivity.this.sendMsgToUnity(object, name, meta);
                    }
                });

                SdkManager.getInstance().init(NGameActivity.this, listener);
            }
        });
    }

    public void share(final int platform,final String msg,final String imgPath,final String extraInfo) {
        // The four-argument form passes an empty video path to the full share call.
        share(platform, msg,imgPath,"",extraInfo);
    }
    public void share(final int platform,final String msg,final String imgPath, final String videoPath, final String extraInfo){
        Log.i(TAG, "share");
        Log.d(TAG, "share imgPath:" + imgPath);
        Log.d(TAG, "share videoPath:" + videoPath);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SdkManager.getInstance().share(platform, msg, imgPath, videoPath, extraInfo);
            }

        });
    }

     /**
      * UnitySendMessage delivers meta as the single string argument to the named method on the
      * named Unity GameObject; the call runs through runOnUiThread, so it runs at once on the UI
      * thread and is queued from other threads.
      */
     public void sendMsgToUnity(String object, String callback, String meta){
        Log.d(TAG, "sendMsgToUnity");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, object + " cb:" + callback + " data:" + meta);
                UnityPlayer.UnitySendMessage(object, callback, meta);
            }
        });
    }

    public void setHttpDNS(boolean isHttpDNS) {
        this.httpDNS = isHttpDNS;
    }
    public void setHttpTimeout(int timeSecond) {
        // Converts seconds to milliseconds, for example 10 becomes 10000; the value applies to
        // both connect and read.
        this.httpTimeout = timeSecond * 1000;
    }
    // 普通HTTP请求
    public void httpRequest(final String url, final String body, final String userData) {
        // Each request runs on its own new thread, and the result always returns to Unity through
        // the finally block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String retData = "";

                HttpsURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {

                    // The URL is percent-decoded first; a URL that is not https fails the cast,
                    // and the error is reported as code -1 with the exception message.
                    final URL targetUrl = new URL(Uri.decode(url));
                    conn = (HttpsURLConnection) targetUrl.openConnection();

                    //使用HTTPDNS解析IP
                    if (httpDNS) {
                        HttpDnsResolver resolver = HttpDnsResolver.getInstance();
                        String strIp = resolver.getAddrByName(targetUrl.getHost());
                        if (strIp != null && !strIp.equals("")) {
                            Log.d(TAG, "Get IP: " + strIp + " for host: " + targetUrl.getHost() + " from HTTPDNS successfully!");
                            String[] ips = strIp.split(";");

                            String url2 = url.replaceFirst(targetUrl.getHost(), ips[0]);
                            conn = (HttpsURLConnection) new URL(url2).openConnection();
                            conn.setRequestProperty("Host", targetUrl.getHost());
                        } else {
                            Log.d(TAG, "Get IP for host: " + targetUrl.getHost() + " from HTTPDNS failed!");
                        }
                    }
                    conn.setReadTimeout(httpTimeout);
                    conn.setConnectTimeout(httpTimeout);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    // The form content type is set for GET as well as POST.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    // 使用系统默认证书校验，主机名按原始域名校验（HTTPDNS时连接的是IP）
                    SSLContext sc = SSLContext.getInstance("SSL");
                    // Null arguments give the default key managers and the platform's default
                    // trust store.
                    sc.init(null, null, null);
                    conn.setSSLSocketFactory(sc.getSocketFactory());
                    conn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            System.out.println("Warning: URL Host: " + hostname + " vs. "
                                    + session.getPeerHost());
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(targetUrl.getHost(), session);
                        }
                    });

                    // A null body sends GET; any other body, even "", sends POST with the body
                    // encoded in the platform default charset.
                    if (body == null) {
                        conn.setRequestMethod("GET");
                    } else {
                        conn.setRequestMethod("POST");
                        os = conn.getOutputStream();
                        os.write(body.getBytes());
                        os.flush();
                    }

                    int rspCode = conn.getResponseCode();

                    // Result string, with no separators:
                    // "HttpRetCode:<code>HttpRetData:<data>HttpExtData:<userData>". A 200 response
                    // reports code 0 with a percent-decoded body; for example a 404 with body "nf"
                    // and userData "u1" gives "HttpRetCode:404HttpRetData:nfHttpExtData:u1".
                    if (rspCode == HttpsURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        String rspData = getStringFromInputStream(is);
                        rspData = Uri.decode(rspData);
                        retData = String.format("HttpRetCode:%d" + "HttpRetData:%s" + "HttpExtData:%s", 0, rspData, userData);
                    } else {
                        is = conn.getErrorStream();
                        // getErrorStream returns null when the server sent no error body; the
                        // data is then empty.
                        String rspData = is != null ? getStringFromInputStream(is) : "";
                        retData = String.format("HttpRetCode:%d" + "HttpRetData:%s" + "HttpExtData:%s", rspCode, rspData, userData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception reports code -1, with the exception message as data, which can
                    // be the text "null".
                    retData = String.format("HttpRetCode:%d" + "HttpRetData:%s" + "HttpExtData:%s", -1, e.getMessage(), userData);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (os != null)
                            os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }
                    // The callback target is read here, when the request finishes, so a
                    // setHttpCallback made during the request changes where this result goes.
                    sendMsgToUnity(httpCallbackObject, httpCallbackMethod, retData);
                }
            }
        }).start();
    }

    /**
     * 将请求得到的字节流转换为String类型的数据
     *
     * @param is 字节流
     * @return 字符串数据
     * @throws IOException
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        // Reads until end of stream in 1 KB chunks and decodes with the platform default charset;
        // the caller still owns and closes the input stream.
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toString();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setHttpCallback(String callbackObject, String callbackMethod) {
        // Applies to all later httpRequest results, and to any request whose result has not been
        // sent yet.
        this.httpCallbackObject = callbackObject;
        this.httpCallbackMethod = callbackMethod;
    }
    public void setInitCallback(String object, String method){
        // The set*Callback methods store the Unity target in a slot of PluginListener; the slot
        // named by each call is used, so SwitchAccount uses the exit slot, GotUserInfo the bind
        // slot and Quit the push slot.
        PluginListener.getInstance().setInitInfo(object, method);
    }
    public void setLoginCallback(String object, String method){
        PluginListener.getInstance().setLoginInfo(object,method);
    }
    public void setLogoutCallback(String object, String method){
        PluginListener.getInstance().setLogoutInfo(object,method);
    }
    public void setPayCallback(String object, String method){
        PluginListener.getInstance().setPayInfo(object,method);
    }
    public void setSettingVisible(final boolean isVisible) {
        Log.i(TAG, "setSettingVisible " + String.valueOf(isVisible));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().setSettingVisible(isVisible);
            }
        });
    }

    public void setShareCallback(String object, String method){
        PluginListener.getInstance().setShareInfo(object,method);
    }
    public void setSwitchAccountCallback(String object, String method){
        PluginListener.getInstance().setExitInfo(object,method);
    }
    public void setGotUserInfoCallback(String object, String method){
        PluginListener.getInstance().setBindInfo(object,method);
    }
    public void setQuitCallback(String object, String method){
        PluginListener.getInstance().setPushInfo(object,method);
    }
    public void setSdkUserInfo(final String userInfo) {
        Log.i(TAG, "setUserInfo");
        Log.d(TAG, "setSdkUserInfo: " + userInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().setSdkUserInfo(userInfo);
            }
        });
    }

    /** Dialog Start */
    public void showAlertDialog(String msg, String title, String btnText) {
        Log.i(TAG, "showAlertDialog " + msg + " title:" + title + " btn:" + btnText);
        // Must run on a thread with a looper and a live window; showMsgBox arranges that, and the
        // button only logs before the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(msg).setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "showAlertDialog onClick");
            }
        });
        builder.create().show();
    }

    public void showMsgBox(final String msg, final String title, final String btnText) {
        Log.i(TAG, "showMsgBox " + msg + " title:" + title + " btn:" + btnText);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing the dialog is posted to the Unity view's queue, so it runs after the
                // work already queued there.
                NGameActivity.this.mUnityPlayer.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        NGameActivity.this.showAlertDialog(msg, title, btnText);
                    }
                });
            }
        });
    }
    /** Dialog End */

    /**
     * 测试Java崩溃上报：button未初始化，延迟调用时触发空指针异常
     */
    public void testJavaCrash(){
        Log.e(TAG, "testJavaCrash");
        // new Handler() uses the calling thread's looper and runs the body 100 ms later on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }, 100);

    }

    // 删除权限弹窗状态
    public void removePermissionCache(){
        // Removing the key resets the saved permission prompt state; apply() writes in the
        // background, and the contains check skips the write when the key is already absent.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
        if(preferences.contains("MSDK_PERMISSION_CONFIRMED")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("MSDK_PERMISSION_CONFIRMED");
            editor.apply();
        }

    }

    // 删除隐私政策弹窗状态
    public void removePolicyCache(){
        // Same pattern as removePermissionCache, for the saved policy consent key in the same
        // preferences file.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
        if(preferences.contains("MSDK_POLICY_ALLOWED")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("MSDK_POLICY_ALLOWED");
            editor.apply();
        }
    }

    public void updateApp(String url){
        DeviceUtils.openUrl(this, url);
    }

    public void removeSplash() {}

    /** Device Start */
    public String readFile(String fileName, String callbackObject, String callbackMethod) {
        // Unity receives "fileName|content", for example "config.cfg|{...}"; a null content
        // becomes "config.cfg|null" through String.format, while the return value stays null.
        String content = DeviceUtils.readAssetFile(getApplicationContext(), fileName);
        sendMsgToUnity(callbackObject, callbackMethod, String.format("%s|%s", fileName, content));
        return content;
    }

    public boolean isEmulator() {
        // The boolean comes from the return value of checkSupport; the callback only logs the
        // detail string it receives.
        return SupportChecker.checkSupport(this, new SupportCallback() {
            @Override
            public void onResult(String emulatorInfo) {
                if (!DeviceUtils.isBlank(emulatorInfo)) {
                    Log.d(TAG, "emulatorInfo:" + emulatorInfo);
                } else {
                    Log.d(TAG, "emulatorInfo: null");
                }
            }
        });
    }

    /**
     * These device queries pass straight through to DeviceUtils and return its result unchanged.
     */
    public String getAndroidID() {
        return DeviceUtils.getAndroidId(this);
    }

    public int getAppBuild() {
        return DeviceUtils.getVersionCode(this);
    }

    public String getAppVersion() {
        return DeviceUtils.getVersionName(this);
    }

    public String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }

    public String getDeviceType() {
        return DeviceUtils.getDeviceModel();
    }

    public String getExternalPersistentPath() {
        return DeviceUtils.getExternalFilesPath(getApplicationContext());
    }

    public String getExternalTempPath() {
        return DeviceUtils.getExternalCachePath(getApplicationContext());
    }

    public String getIMEI() {
        return DeviceUtils.getImei(this);
    }

    public String getMacAddress() {
        return DeviceUtils.getMacAddress(this);
    }

    public String getManufacturer() {
        return DeviceUtils.getManufacturer();
    }

    public int getNetworkType() {
        return DeviceUtils.getNetworkType(this);
    }

    public String getPersistentPath() {
        return DeviceUtils.getFilesPath(getApplicationContext());
    }

    public String getSimOperator() {
        return DeviceUtils.getSimOperator(this);
    }

    /**
     * Returns DeviceUtils.getEncodedSimOperator, not a plain operator name.
     */
    public String getSimOperatorName() {
        return DeviceUtils.getEncodedSimOperator(this);
    }

    public int getSysVersion() {
        return DeviceUtils.getSdkVersion();
    }

    /**
     * getTempPath and getPersistentPath use the internal cache and files paths; the External
     * variants above use the external ones.
     */
    public String getTempPath() {
        return DeviceUtils.getCachePath(getApplicationContext());
    }

    public String getUUID() {
        return DeviceUtils.getUuid(this);
    }

    public String getUserAgent() {
        return DeviceUtils.getUserAgent(this);
    }

    public boolean isApkDebugable() {
        return DeviceUtils.isDebuggable(this);
    }

    public boolean isAppInstalled(String packageName) {
        return DeviceUtils.isPackageInstalled(this, packageName);
    }

    public void launchAppDetail(String appPackage, String marketPackage) {
        DeviceUtils.openMarketPage(this, appPackage, marketPackage);
    }
    /** Device End */
}
