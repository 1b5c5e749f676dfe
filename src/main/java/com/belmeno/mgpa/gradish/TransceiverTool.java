/*
 * Drives an optional transceiver task library found by reflection at run time. The singleton
 * constructor checks three candidate packages in a fixed order for a ConfigConsts.VERSION
 * constant. It then loads that package's TransceiverManager instance and VmpCallback class, and
 * the static ready flag turns on only when both load. Every public operation returns silently
 * until ready, then invokes the named method on the manager, logging and swallowing failures.
 * Callbacks are wrapped so the caller's ITransceiverCallback is presented to the library as its
 * VmpCallback type.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.reflectinterface.ITransceiverCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

public class TransceiverTool {
    private Object taskManager;
    private Class<?> vmpCallbackClass;
    private String taskVersion = null;
    private String taskPackage = null;
    /**
     * Static while the rest of the state is per instance; in this class it is only ever set to
     * true, by the singleton's constructor.
     */
    private static boolean ready = false;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile TransceiverTool instance;


    /**
     * Returns null both when the class or field is absent and when the field holds null. Any
     * Throwable, including class-loading errors, is caught.
     */
    private String readConstant(String className, String fieldName) {
        try {
            String c = Reflect.onClass(className).field(fieldName).get();
            if (c != null) {
                return c;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The first package whose constant reads successfully wins, and its version is stored in
     * taskVersion as a side effect; later candidates are not tried.
     */
    private String detectTaskPackage() {
        String c;
        c = readConstant("com.belmeno.tgpatask.transceivertool.constant.ConfigConsts", "VERSION");
        if (c != null) {
            taskVersion = c;
            LogUtil.debug("find task version with pkg: com.belmeno.tgpatask");
            return "com.belmeno.tgpatask";
        }
        c = readConstant("com.enq.transceiver.transceivertool.constant.ConfigConsts", "VERSION");
        if (c != null) {
            taskVersion = c;
            LogUtil.debug("find task version with pkg: com.enq.transceiver");
            return "com.enq.transceiver";
        }
        c = readConstant("com.tencent.gcloud.transceivertool.constant.ConfigConsts", "VERSION");
        if (c != null) {
            taskVersion = c;
            LogUtil.debug("find task version with pkg: com.tencent.gcloud");
            return "com.tencent.gcloud";
        }
        LogUtil.error("can not find any task version in this project!");
        return null;
    }

    public static TransceiverTool getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance and
        // repeating the class probing.
        if (instance == null) {
            synchronized (TransceiverTool.class) {
                if (instance == null) {
                    instance = new TransceiverTool();
                }
            }
        }
        return instance;
    }

    /**
     * All reflection work runs once here, so a library that becomes loadable later is never picked
     * up by this instance.
     */
    private TransceiverTool() {
        loadTaskClasses();
    }

    private void loadTaskClasses() {
        String pkgName = detectTaskPackage();
        // Without a detected package, taskPackage stays null and ready stays false, so every later
        // call is a no-op.
        if (pkgName == null) {
            return;
        }
        taskPackage = pkgName;
        try {
            Object pManager = Reflect.onClass(taskPackage + ".TransceiverManager").call("getInstance").get();
            Class<?> vCallback = Reflect.onClass(taskPackage + ".VmpCallback").get();

            // Both objects must be present; if either lookup throws, the catch logs and ready
            // remains false.
            if (pManager != null && vCallback != null) {
                LogUtil.print("TransceiverTool: get task public class success! pkg: " + taskPackage + " , version: " + taskVersion);
                taskManager = pManager;
                vmpCallbackClass = vCallback;
                ready = true;
            }

        } catch (Exception e) {
            LogUtil.error("TransceiverTool: get task public class failed! pkg: " + taskPackage);
        }
    }

    /**
     * Passes the JSON text through unchanged; this class neither parses nor validates it.
     */
    public void applyTaskConfig(String jsonConf) {
        if (!ready) {
            return;
        }

        try {
            Reflect.on(taskManager).call("setTaskConfig", jsonConf);
        } catch (Exception e) {
            LogUtil.error("Transceiver setTaskConfig invoke exception!");
        }
    }

    /**
     * Follows the same guard-invoke-log pattern as applyTaskConfig, with a different manager
     * method name.
     */
    public void callLocalTaskApi(String jsonString) {
        if (!ready) {
            return;
        }

        try {
            Reflect.on(taskManager).call("localTaskApi", jsonString);
        } catch (Exception e) {
            LogUtil.error("Transceiver localTaskApi invoke exception!");
        }
    }

    /**
     * Same pattern again, for the manager's localTaskTapd method.
     */
    public void callLocalTaskTapd(String jsonString) {
        if (!ready) {
            return;
        }

        try {
            Reflect.on(taskManager).call("localTaskTapd", jsonString);
        } catch (Exception e) {
            LogUtil.error("Transceiver localTaskTapd invoke exception!");
        }
    }

    public void initBase(String appid, String xid, String token, Context context, String sign) {
        if (!ready) {
            return;
        }

        // Tries initBase first. If it throws, init runs for a non-empty appid and initByXid runs
        // for a non-empty xid, so both fallbacks can run. Their failures are ignored without
        // logging.
        try {
            Reflect.on(taskManager).call("initBase", appid, xid, token, context, sign);
        } catch (Exception e) {
            // 旧版本没有initBase时，退回到init / initByXid
            if (!TextUtils.isEmpty(appid)) {
                try {
                    Reflect.on(taskManager).call("init", appid, token, context);
                } catch (Exception e2) {
                }
            }
            if (!TextUtils.isEmpty(xid)) {
                try {
                    Reflect.on(taskManager).call("initByXid", xid, token, context);
                } catch (Exception e2) {
                }
            }
        }
    }

    public void setCallback(final ITransceiverCallback callback) {
        if (!ready) {
            return;
        }

        try {
            // Reflect.as presents the anonymous wrapper as the library's VmpCallback type, so the
            // library can call notifySystemInfo and reach the caller's callback without knowing
            // ITransceiverCallback. The type is looked up by name from taskPackage.
            Object pCallback = Reflect.on(new ITransceiverCallback() {
                @Override
                public int notifySystemInfo(String s) {
                    return callback.notifySystemInfo(s);
                }
            }).as(Class.forName(taskPackage + ".VmpCallback"));
            Reflect.on(taskManager).call("registerCallback", pCallback);
        } catch (Exception e) {
            LogUtil.error("Transceiver registerCallback invoke exception!");
        }
    }

    public void callLocalTaskApiWithCallback(String jsonString, final ITransceiverCallback callback) {
        if (!ready) {
            return;
        }

        try {
            // Wraps the callback the same way as setCallback, but passes it with this single
            // localTaskApi call instead of registering it on the manager.
            Object pCallback = Reflect.on(new ITransceiverCallback() {
                @Override
                public int notifySystemInfo(String s) {
                    return callback.notifySystemInfo(s);
                }
            }).as(Class.forName(taskPackage + ".VmpCallback"));
            Reflect.on(taskManager).call("localTaskApi", jsonString, pCallback);
        } catch (Exception e) {
            LogUtil.error("Transceiver registerCallback invoke exception!");
        }
    }

    public  void startTask() {
        if (!ready) {
            return;
        }

        try {
            // start and stop take no arguments and pass the exception to the log, where the other
            // calls log only a message.
            Reflect.on(taskManager).call("start");
        } catch (Exception e) {
            LogUtil.error("Transceiver start invoke exception!", e);
        }
    }

    public void stopTask() {
        if (!ready) {
            return;
        }

        try {
            Reflect.on(taskManager).call("stop");
        } catch (Exception e) {
            LogUtil.error("Transceiver stop invoke exception!", e);
        }
    }
}
