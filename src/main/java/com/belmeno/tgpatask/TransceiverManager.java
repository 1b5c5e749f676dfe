/*
 * Holds one shared set of state for the whole process: identity, the app context, the parsed task
 * config, the game's callback and a queue of network tasks drained by a single worker thread.
 * initBase stores the identity and context, reads the current network, and schedules one clear of
 * earlier QoS records as soon as the config names a host. setTaskConfig replaces both configs and
 * appends each recognised task to the queue. start launches a daemon worker that takes tasks in
 * order and checks, runs and reports each one. stop ends that loop after the current task, stops
 * the log tasks that ran, and cancels QoS on the cached pool. The QoS commands of localTaskApi,
 * and the cancel in stop, first wait up to ten seconds for any pending clear.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.HttpBoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.command.pipeline.SignalPipeTask;
import com.belmeno.tgpatask.transceivertool.command.syslog.SysLogTask;
import com.belmeno.tgpatask.transceivertool.config.BaseConfig;
import com.belmeno.tgpatask.transceivertool.config.ControlConfig;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.local.CustomPipe;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.local.UploadFile;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The module's entry: ids and context, the task config, the game's callback, the local tasks the game
 * asks for, and the queue of network tasks run one after another by start().
 */
public class TransceiverManager {
    private static final String TAG = "TGPATask";
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same fields.
     */
    private static final TransceiverManager INSTANCE = new TransceiverManager();
    /** How long this run's QoS work waits for the clear of the previous run's records. */
    private static final long QOS_HISTORY_CLEAR_WAIT_MS = 10 * 1000;

    /**
     * The network fields are written by refreshNetworkInfo. They are volatile so a refresh on one
     * thread is seen by identityJson on another; each is "" until the first refresh.
     */
    public volatile String localIp4 = "";
    public volatile String localIp6 = "";
    public volatile String localDns4 = "";
    public volatile String localDns6 = "";
    /**
     * "NONE", "WIFI", "OTHER" or a mobile generation from mobileGeneration.
     */
    public volatile String netaccesstype = "";
    /**
     * "v4v6", "v4", "v6", or "" when no usable address was found.
     */
    public volatile String netprottype = "";
    /**
     * Set by registerCallback and used by localTaskApi when no callback is passed; it stays null
     * until something is registered.
     */
    public volatile VmpCallback signalPipeCallback;

    /**
     * Null until a successful initBase; refreshNetworkInfo and the QoS clear both do nothing
     * without it.
     */
    private volatile Context appContext;
    /**
     * The identity strings are never null, because initBase maps null to "".
     */
    private volatile String appid = "";
    private volatile String xid = "";
    private volatile String token = "";
    private volatile String sign = "";
    /**
     * Both configs start from an empty JSON object, so the getters never return null before
     * setTaskConfig. They are replaced whole and not mutated, so a reader sees either the old
     * config or the new one.
     */
    private volatile ControlConfig controlConfig = new ControlConfig(new JSONObject());
    private volatile BaseConfig baseConfig = new BaseConfig(new JSONObject());

    /**
     * Guarded by its own monitor, which also carries the wait/notify between addTaskList, stop and
     * the worker.
     */
    private final LinkedList<TNetCommandTask> taskList = new LinkedList<>();
    /**
     * Copy-on-write because the worker adds to it while stop may be iterating it.
     */
    private final List<SysLogTask> sysLogTasks = new CopyOnWriteArrayList<>();
    /**
     * The loop in runTasks keeps going only while this equals its own thread, so nulling it or
     * starting a new worker ends the old loop.
     */
    private volatile Thread worker;
    /**
     * True once a clear has been scheduled since the last initBase.
     */
    private volatile boolean qosHistoryCleared;
    /**
     * Future of the most recently scheduled clear; null until the first one is scheduled.
     */
    private volatile Future<?> qosHistoryClear;

    public static TransceiverManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns ERROR_DATA_INIT_INVALID (1003) for a null context and 0 otherwise. It may be called
     * again, and each call allows one more clear to be scheduled.
     */
    public int initBase(String appid, String xid, String token, Context context, String sign) {
        if (context == null) {
            LogUtil.e(TAG, "initBase: no context");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        this.appid = appid == null ? "" : appid;
        this.xid = xid == null ? "" : xid;
        this.token = token == null ? "" : token;
        this.sign = sign == null ? "" : sign;
        // Holding the application context rather than the passed one avoids keeping an Activity
        // alive; the passed context is the fallback when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        // Must come after appContext is set, because refreshNetworkInfo returns early without a
        // context.
        refreshNetworkInfo();
        // If no host is configured yet, this attempt returns at once and setTaskConfig tries again
        // after it loads a config.
        qosHistoryCleared = false;
        clearHistoryQosWhenReady();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * QoS granted in a previous run is cancelled and dropped from the record file, once the host is known.
     * This run's QoS calls wait for it (awaitQosHistoryClear), so it reads only the old records.
     */
    private synchronized void clearHistoryQosWhenReady() {
        // Synchronized, so that initBase and setTaskConfig racing on two threads cannot schedule
        // two clears for one init.
        if (qosHistoryCleared || appContext == null || baseConfig.getHost().isEmpty()) {
            return;
        }
        qosHistoryCleared = true;
        // The new clear first waits, for up to ten seconds, on the clear scheduled by an earlier
        // init, so two clears do not run at once. For example, calling initBase twice makes the
        // second clear run after the first.
        final Future<?> previous = qosHistoryClear;
        FutureTask<Void> clear = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                awaitQosHistoryClear(previous);
                QosService.getInstance().clearHistoryQos();
            }
        }, null);
        // Published before it is handed to the pool, so a QoS call arriving immediately afterwards
        // already finds it and waits.
        qosHistoryClear = clear;
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(clear);
    }

    /**
     * A null future returns at once. A timeout after 10 000 ms, an interruption or a failed clear
     * is only logged, and the caller then goes ahead anyway.
     */
    private static void awaitQosHistoryClear(Future<?> clear) {
        try {
            if (clear != null) {
                clear.get(QOS_HISTORY_CLEAR_WAIT_MS, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "QoS history clear not done: " + e);
        }
    }

    public int init(String appid, String token, Context context) {
        return initBase(appid, "", token, context, "");
    }

    public int initByXid(String xid, String token, Context context) {
        return initBase("", xid, token, context, "");
    }

    public Context getAppContext() {
        return appContext;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    /**
     * {"host":"h[:port]","whiteList":[..],"releaseTaskFuncList":[types],"signalpipeAvailable":b,
     * "qosAvailable":b,"qosConfig":{..},"tasks":[{"taskId":n,"name":..,"type":..,"taskScene":..,data..}]}.
     * The tasks join the task list.
     */
    public int setTaskConfig(String json) {
        JSONObject conf;
        try {
            // Unparsable text returns ERROR_CONFIG_PARAM_INVALID (1002) and leaves the configs and
            // the queue unchanged.
            conf = new JSONObject(json);
        } catch (Exception e) {
            LogUtil.e(TAG, "setTaskConfig: invalid json " + e);
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }
        // Fields missing from the new JSON fall back to defaults, so a config without "host"
        // replaces an earlier host with "".
        baseConfig = new BaseConfig(conf);
        controlConfig = new ControlConfig(conf);
        clearHistoryQosWhenReady();
        JSONArray tasks = conf.optJSONArray("tasks");
        // A missing "tasks" array skips the loop. Entries that are not objects, or have an unknown
        // type, are dropped, and the method still returns 0.
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject cmd = tasks.optJSONObject(i);
            TNetCommandTask task = cmd == null ? null : createTask(cmd);
            if (task != null) {
                // Index -1 appends, so tasks run in the order they appear in the config.
                addTaskList(-1, task);
            }
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /** A task by its type; its data are the command's fields as strings. */
    private TNetCommandTask createTask(JSONObject cmd) {
        // Every non-null field is copied as text; nested values become their JSON text. For
        // example {"taskId":7,"type":"tracert"} gives the data {"taskId":"7","type":"tracert"},
        // taskId 7 and name "tracert", since name defaults to type.
        HashMap<String, String> data = new HashMap<>();
        Iterator<String> keys = cmd.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!cmd.isNull(key)) {
                data.put(key, cmd.optString(key));
            }
        }
        long taskId = cmd.optLong("taskId", 0);
        String type = cmd.optString("type", "");
        String name = cmd.optString("name", type);
        String scene = cmd.optString("taskScene", "");
        // Matched exactly and case-sensitively; any other type returns null, and the caller skips
        // it.
        switch (type) {
            case "httpboce":
                return new HttpBoceTask(name, taskId, type, data, scene);
            case "tracert":
                return new TracertTask(name, taskId, type, data, scene);
            case "signalpipe":
                return new SignalPipeTask(name, taskId, type, data, scene);
            case "syslog":
                return new SysLogTask(name, taskId, type, data, scene);
            default:
                LogUtil.e(TAG, "unknown task type " + type);
                return null;
        }
    }

    /**
     * Replaces any earlier callback; passing null leaves none registered.
     */
    public void registerCallback(VmpCallback callback) {
        signalPipeCallback = callback;
    }

    /** Answers go to the registered callback. */
    public int localTaskApi(String json) {
        return localTaskApi(json, null);
    }

    /**
     * {"type":..,"cmd":..,"name":..,"param":{..}}; cmd custompipe, uploadfile, startQosApp or stopQosApp.
     * The answer goes to callback, else to the registered one (QoS always answers the registered one).
     */
    public int localTaskApi(String json, VmpCallback callback) {
        LocalTaskParam param;
        try {
            // Text that cannot be parsed returns ERROR_PARAM_REQ_INVALID (2001).
            param = LocalTaskParam.parse(json);
        } catch (Exception e) {
            LogUtil.e(TAG, "localTaskApi: invalid json " + e);
            return ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }
        // May still be null when no callback was passed and none is registered.
        VmpCallback cb = callback != null ? callback : signalPipeCallback;
        // A fresh id for each request, handed to the local task.
        String uuid = CosSigUtil.getUUID();
        // Lower-cased with the English locale, so "StartQosApp" matches, and a locale such as
        // Turkish cannot change how 'I' is lowered.
        switch (param.cmd.toLowerCase(Locale.ENGLISH)) {
            case "custompipe":
                return new CustomPipe().exceuteLocalTask(param, uuid, cb);
            case "uploadfile":
                return new UploadFile().exceuteLocalTask(param, uuid, cb);
            case "startqosapp":
                // Blocks the calling thread, for up to ten seconds, until the clear of the
                // previous run's records finishes. The chosen callback is not passed to QoS.
                awaitQosHistoryClear(qosHistoryClear);
                return QosService.getInstance().startQosApp(param);
            case "stopqosapp":
                awaitQosHistoryClear(qosHistoryClear);
                return QosService.getInstance().stopQosApp(param);
            default:
                LogUtil.e(TAG, "localTaskApi: unknown cmd " + param.cmd);
                // An empty or unknown cmd returns ERROR_PROCESS_NO_CMD (6001).
                return ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
        }
    }

    /** The same requests as localTaskApi, answered to the registered callback. */
    public int localTaskTapd(String json) {
        return localTaskApi(json, null);
    }

    /** index -1 (or past the end) appends; safe from any thread, a running task included. */
    public void addTaskList(int index, TNetCommandTask task) {
        // With three tasks queued, index 5 or -1 appends and index 0 puts the task at the front,
        // so it runs next. notifyAll wakes a worker waiting on an empty list.
        synchronized (taskList) {
            if (index < 0 || index > taskList.size()) {
                taskList.addLast(task);
            } else {
                taskList.add(index, task);
            }
            taskList.notifyAll();
        }
    }

    /** Runs the task list on a worker thread until stop(). */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runTasks();
            }
        }, "enq_task_worker");
        t.setDaemon(true);
        // Assigned before the thread starts, so the first loop check in runTasks already sees its
        // own thread.
        worker = t;
        t.start();
    }

    /** Stops the worker after its current task, stops log capture, cancels all QoS. */
    public synchronized void stop() {
        // The current task is not interrupted, and queued tasks stay in the list for the next
        // start. notifyAll wakes a worker that is waiting, so it can see the null and exit.
        worker = null;
        synchronized (taskList) {
            taskList.notifyAll();
        }
        // Each log task that ran is stopped, and the list is then emptied so it is not stopped
        // twice.
        for (SysLogTask task : sysLogTasks) {
            task.stop();
        }
        sysLogTasks.clear();
        // Run on the pool so that stop does not block for up to ten seconds waiting for the clear.
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new Runnable() {
            @Override
            public void run() {
                awaitQosHistoryClear(qosHistoryClear);
                QosService.getInstance().cancelQosAll();
            }
        });
    }

    private void runTasks() {
        while (worker == Thread.currentThread()) {
            TNetCommandTask task;
            synchronized (taskList) {
                if (taskList.isEmpty()) {
                    try {
                        // wait releases the lock until addTaskList or stop notifies. The continue
                        // then re-checks both the worker field and emptiness, which also covers
                        // spurious wakeups.
                        taskList.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                // Removed under the lock but run outside it, so addTaskList is not blocked while a
                // long task runs.
                task = taskList.removeFirst();
            }
            try {
                runTask(task);
            } catch (RuntimeException e) {
                LogUtil.e(TAG, String.format(Locale.ENGLISH, "TaskId=%d failed: %s", task.taskID, e));
            }
        }
    }

    private void runTask(TNetCommandTask task) {
        boolean valid;
        try {
            // A check that throws counts as invalid.
            valid = task.checkParamValid();
        } catch (RuntimeException e) {
            valid = false;
        }
        if (valid) {
            if (task instanceof SysLogTask) {
                // Added before executeTask runs, so a stop arriving during the task can reach it.
                sysLogTasks.add((SysLogTask) task);
            }
            task.executeTask();
        } else {
            LogUtil.e(TAG, String.format(Locale.ENGLISH, "TaskId=%d invalid param", task.taskID));
            // An invalid task ends with status FAILED (2), errorCode 2002, and event_code "2002"
            // in its result.
            task.status = TaskStatus.FAILED.getKey();
            task.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            task.result.put("event_code", String.valueOf(task.errorCode));
        }
        // Reached for valid and invalid tasks alike.
        task.reportResult();
    }

    /** Access type (WIFI, 2G..5G, NONE), local addresses and DNS servers of the active network. */
    public void refreshNetworkInfo() {
        Context context = appContext;
        if (context == null) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives "NONE".
            if (info == null || !info.isConnected()) {
                netaccesstype = "NONE";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netaccesstype = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The NetworkInfo subtype is the fallback. On API 24 and up, the TelephonyManager
                // data type replaces it unless that type is unknown; without the phone-state
                // permission that call throws and the fallback stays.
                int subtype = info.getSubtype();
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && tm.getDataNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        subtype = tm.getDataNetworkType();
                    }
                } catch (SecurityException e) {
                    LogUtil.w(TAG, "no READ_PHONE_STATE, network subtype from NetworkInfo");
                }
                netaccesstype = mobileGeneration(subtype);
            } else {
                netaccesstype = "OTHER";
            }
            // getActiveNetwork needs API 23. Below that, lp is null and both DNS values become "".
            LinkProperties lp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? cm.getLinkProperties(cm.getActiveNetwork()) : null;
            String dns4 = "";
            String dns6 = "";
            if (lp != null) {
                // Only the first IPv4 server and the first IPv6 server in list order are kept.
                for (InetAddress dns : lp.getDnsServers()) {
                    if (dns instanceof Inet4Address && dns4.isEmpty()) {
                        dns4 = dns.getHostAddress();
                    } else if (dns instanceof Inet6Address && dns6.isEmpty()) {
                        dns6 = NetUtil.hostAddress(dns);
                    }
                }
            }
            localDns4 = dns4;
            localDns6 = dns6;
        } catch (Exception e) {
            LogUtil.e(TAG, "refreshNetworkInfo: " + e);
        }
        String ip4 = "";
        String ip6 = "";
        try {
            // Interfaces that are down or loopback are skipped, as are loopback and link-local
            // addresses (127.x, fe80::). The first IPv4 and first IPv6 address in enumeration
            // order win. If enumeration throws, the addresses found so far are still stored.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr.isLoopbackAddress() || addr.isLinkLocalAddress()) {
                        continue;
                    }
                    if (addr instanceof Inet4Address && ip4.isEmpty()) {
                        ip4 = addr.getHostAddress();
                    } else if (addr instanceof Inet6Address && ip6.isEmpty()) {
                        ip6 = NetUtil.hostAddress(addr);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "refreshNetworkInfo: " + e);
        }
        localIp4 = ip4;
        localIp6 = ip6;
        netprottype = !ip4.isEmpty() && !ip6.isEmpty() ? "v4v6" : !ip4.isEmpty() ? "v4" : !ip6.isEmpty() ? "v6" : "";
    }

    /**
     * Any subtype not listed, NETWORK_TYPE_UNKNOWN included, maps to "UNKNOWN".
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    /** Who asks and from which network: the common fields of every request to the enq server. */
    public JSONObject identityJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("appid", appid);
        json.put("xid", xid);
        json.put("token", token);
        json.put("sign", sign);
        json.put("version", ConfigConsts.VERSION);
        json.put("netaccesstype", netaccesstype);
        json.put("netprottype", netprottype);
        json.put("localIp4", localIp4);
        json.put("localIp6", localIp6);
        return json;
    }
}
