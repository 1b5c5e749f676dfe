/*
 * Drives an external SDK that monitors an Activity or touch events, reaching its classes through
 * Reflect calls on their names and exposing local callback interfaces as the SDK's interface
 * types. initialize must succeed first: it runs SDK init with the application context and reads
 * the SDK info, and only then sets the static initialized flag. Every other public method checks
 * that flag before doing anything. Monitoring is then started either on an Activity or through the
 * caller's touch event wrapper, scenes can be uploaded, and stop ends collection. Each public
 * entry point catches exceptions and only logs them, so reflection failures never reach the
 * caller.
 */
package com.belmeno.mgpa.gradish;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.reflectinterface.ITuringDataCallback;
import com.belmeno.mgpa.reflectinterface.ITuringDeviceInfoProvider;
import com.belmeno.mgpa.reflectinterface.ITuringTouchEventWrapper;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;
import com.tencent.turingsmi.sdk.IDataCallBack;
import com.tencent.turingsmi.sdk.ITuringInfoProvider;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

public class TuringShield {
    private static final String tag = TgpaConstants.TAG + "_TuringShield";

    /**
     * Only a successful initialize sets this flag, and nothing clears it, so after stop the start
     * and report methods still run.
     */
    private static boolean initialized = false;

    /**
     * The anonymous callbacks use this accessor for their log lines.
     */
    static String getTag() { return tag; }
    private static void uploadScenes(int scenes) {
        // Builds an UploadConfig through its static build method and setScenes, then passes it to
        // the service's static upload.
        Object uploadConfig = Reflect.onClass("com.tencent.turingsmi.sdk.UploadConfig")
                .call("build").call("setScenes", scenes).get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService").call("upload", uploadConfig);
    }

    public static void reportScenes(int scenes) {
        if(!initialized) return;

        try {
            uploadScenes(scenes);
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "turing shield sdk report run exception!");
        }
    }

    private static void startWithActivityImpl(String uniqueId, int scenes, Activity monitorActivity) {
        // This callback only logs. onDataCallBack always returns false, and onUploadResult reads
        // the result's mRetCode field by reflection, logging an error if that read fails.
        Object callback = Reflect.on(new ITuringDataCallback() {
            @Override
            public boolean onDataCallBack(boolean result) {
                LogUtil.d(getTag(), "turing shield onDataCallBack " + result +
                        ", " + Thread.currentThread().getName());
                return false;
            }

            @Override
            public void onUploadResult(Object uploadResult) {
                try {
                    int retCode = Reflect.on(uploadResult).field("mRetCode").get();
                    LogUtil.d(getTag(), "turing shield onResultCallBack " + retCode +
                            ", " + Thread.currentThread().getName());
                } catch(Exception e) {
                    LogUtil.e(getTag(), "turing shield onResultCallBack exception!");
                }
            }
        }).as(IDataCallBack.class);
        // The start config for the Activity path carries the scenes, the unique id, the Activity
        // to watch, the identify-train data usage type and the multi gesture type. Each enum value
        // is read as a static field.
        Object startConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StartConfig")
                .call("build").call("setScenes", scenes)
                .call("setUniqueId", uniqueId)
                .call("setMonitorActivity", monitorActivity)
                .call("setDataUsageType", Reflect.onClass("com.tencent.turingsmi.sdk.DataUsageType").field("DATA_USAGE_TYPE_IDENTIFY_TRAIN").get())
                .call("setGestureType", Reflect.onClass("com.tencent.turingsmi.sdk.GestureType").field("GESTURETYPE_MULTI").get())
                .get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("start", startConfig, callback);
    }

    private static void initSdk(Context rootContext) {
        // TuringSMIConfig is created with its no-argument constructor. It goes with the info
        // provider into a TuringSMIJob built through its nested Builder, and that job goes with
        // the context to the service's init.
        Object turingSMIConfig = Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIConfig").create().get();
        // Only the product model is real; getImsi, getImei, getAndroidId and getSDCid all return
        // empty strings.
        Object turingProvider = Reflect.on(new ITuringDeviceInfoProvider() {
            @Override
            public String getModel() {
                return DeviceUtil.getProductModel();
            }
            @Override
            public String getImsi() {
                return "";
            }
            @Override
            public String getImei() {
                return "";
            }
            @Override
            public String getAndroidId() {
                return "";
            }
            @Override
            public String getSDCid(boolean enabled) {
                return "";
            }
        }).as(ITuringInfoProvider.class);
        Object turingSMIJob = Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIJob$Builder")
                .create().call("setTuringSMIConfig", turingSMIConfig)
                .call("setITuringInfoProvider", turingProvider)
                .call("build").get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService").call("init", rootContext, turingSMIJob);
    }

    private static void startWithWrapperImpl(String uniqueId, int scenes, IMGPAService.TouchEventWrapper touchWrapper) {
        Object callback = Reflect.on(new ITuringDataCallback() {
            @Override
            public boolean onDataCallBack(boolean result) {
                LogUtil.d(getTag(), "turing shield onDataCallBack " + result +
                        ", " + Thread.currentThread().getName());
                return false;
            }

            @Override
            public void onUploadResult(Object uploadResult) {
                try {
                    int retCode = Reflect.on(uploadResult).field("mRetCode").get();
                    LogUtil.d(getTag(), "turing shield onUploadResult " + retCode +
                            ", " + Thread.currentThread().getName());
                } catch(Exception e) {
                    LogUtil.e(getTag(), "turing shield onUploadResult exception!");
                }
            }
        }).as(IDataCallBack.class);

        // When the SDK hands over its own touch listener object, this registers a listener on the
        // caller's wrapper. That listener forwards every View and MotionEvent to the object's
        // onTouch, passing this wrapper in its SDK-typed form. Both the forwarding listener and
        // this method return true.
        Object wrapper = Reflect.on(new ITuringTouchEventWrapper() {
            @Override
            public boolean onTuringTouchListener(Object localWrapper) {
                try {
                    Object turingWrapper = Reflect.on(this).as(ITuringTouchWrapper.class);
                    touchWrapper.onTuringTouchListener(new IMGPAService.TouchEventListener() {
                        @Override
                        public boolean onTouch(IMGPAService.TouchEventWrapper eventWrapper, View view, MotionEvent event) {
                            Reflect.on(localWrapper).call("onTouch", turingWrapper, view, event);
                            return true;
                        }
                    });
                } catch(Exception e) {
                    // A failure while registering is only logged, and the SDK is still told true.
                    LogUtil.e(getTag(), "turing shield onTuringTouchListener exception!");
                }
                return true;
            }
        }).as(ITuringTouchWrapper.class);

        // This matches the Activity path, except that the watched source is the touch wrapper set
        // through setMonitorTouchWrapper.
        Object startConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StartConfig")
                .call("build").call("setScenes", scenes)
                .call("setUniqueId", uniqueId)
                .call("setMonitorTouchWrapper", wrapper)
                .call("setDataUsageType", Reflect.onClass("com.tencent.turingsmi.sdk.DataUsageType").field("DATA_USAGE_TYPE_IDENTIFY_TRAIN").get())
                .call("setGestureType", Reflect.onClass("com.tencent.turingsmi.sdk.GestureType").field("GESTURETYPE_MULTI").get())
                .get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("start", startConfig, callback);
    }

    public static void startWithActivity(String uniqueId, int scenes, Activity monitorActivity) {
        if(!initialized) return;

        try {
            startWithActivityImpl(uniqueId, scenes, monitorActivity);
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "turing shield sdk startWithActivity run exception!");
        }
    }

    public static boolean initialize() {
        try {
            // The application context serves as the root context for SDK init.
            final Context context = AppUtil.getAppContext();

            initSdk(context);

            // getSDKInfo acts as the availability check. If init or this call throws, initialized
            // keeps its previous value and false is returned.
            String sdkInfo = Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                    .call("getSDKInfo").get();

            LogUtil.d(tag, "turing shield sdk is available! sdk info: " + sdkInfo);
            initialized = true;
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "turing shield sdk get sdkinfo exception!");
        }
        return false;
    }

    public static void startWithWrapper(String uniqueId, int scenes, IMGPAService.TouchEventWrapper touchWrapper) {
        if(!initialized) return;

        try {
            startWithWrapperImpl(uniqueId, scenes, touchWrapper);
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "turing shield sdk startWithWrapper run exception!");
        }
    }

    public static void stop() {
        if(!initialized) return;

        try {
            stopSdk();
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "turing shield sdk stop run exception!");
        }
    }

    private static void stopSdk() {
        // StopConfig is built with setNeedSamples false before the service's static stop is
        // called.
        Object stopConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StopConfig")
                .call("build").call("setNeedSamples", false).get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService").call("stop", stopConfig);
    }
}
