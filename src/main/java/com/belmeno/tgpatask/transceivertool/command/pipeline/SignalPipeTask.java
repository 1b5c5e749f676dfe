/*
 * Runs one signal-pipe command and records its outcome in a result map of string keys. The
 * constructor copies the input data and seeds every reported key. checkParamValid checks that data
 * and defaults sensitiveInfo. executeTask first checks the control config, then dispatches the
 * signal. One of two fixed tokens switches the SDK debug log file on or off locally. Any other
 * signal is sent as JSON to the registered callback, and the timings and error code are written
 * back into the result map.
 */
package com.belmeno.tgpatask.transceivertool.command.pipeline;

import android.content.Context;
import android.util.Log;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * @brief signal pipe task
 *
 */
public class SignalPipeTask extends TNetCommandTask {

    /**
     * Copies the identifiers into inherited fields and builds fresh result and data maps, so later
     * writes to data never reach the caller's map.
     */
    public SignalPipeTask(String name, long taskId, String type, Map<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;

        this.result = new HashMap<>();
        this.data = new HashMap<>();
        // The common data is copied into a new map. A null data makes putAll throw.
        this.data.putAll(data);

        // Every key the task reports is created here, most as empty strings, so a run that stops
        // early still carries the full key set. event_id is a new UUID for each task instance, and
        // event_type repeats the task name.
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskId));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("signal_name", "");
        this.result.put("signal_time", "");
        this.result.put("signal_result", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    /**
     * Returns false when data is null, lacks a type key, or has a signal that is missing, null or
     * outside 1 to 2048 characters. For example, an empty signal or one of 2049 characters is
     * rejected. On success it also changes data, storing an empty sensitiveInfo when that key is
     * absent or null.
     */
    @Override
    public boolean checkParamValid() {
        if (this.data == null) {
            return false;
        }

        // Only the presence of the type key is checked; its value may be null or empty.
        if (!(this.data.containsKey("type"))) {
            return false;
        }

        if (!this.data.containsKey("signal") ||
                null == this.data.get("signal") ||
                (this.data.get("signal").length() < 1) ||
                (this.data.get("signal").length() > 2048)) {
            return false;
        }

        if (!this.data.containsKey("sensitiveInfo") ||
                null == this.data.get("sensitiveInfo")) {
            this.data.put("sensitiveInfo", "");
        }

        return true;
    }

    /**
     * The do-while(false) runs once so that each failed check can break out, leaving status and
     * errorCode in the inherited fields.
     */
    @Override
    public void executeTask() {
        // Taken before any check, so event_total_time covers the config lookups as well as the
        // command itself.
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, this.data.toString(), startTimeStamp));

        do {
            // This check sits outside the try, so breaking here skips the finally block. status
            // and errorCode are set, but event_code and event_total_time keep their empty
            // defaults.
            if (!(TransceiverManager.getInstance().getControlConfig().getSignalpipeAvailable())) {
                LogUtil.d("TGPATask_Task", "[SignalPipeTask.executeTask] failed,callback func is closed");
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                break;
            }

            try {

                // 1、检查任务是否允许运行
                if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
                    LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", this.name));
                    this.status = TaskStatus.FAILED.getKey();
                    this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                    break;
                }

                // 2. 检查系统版本
                if (!checkOSVerion()) {
                    LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: CheckOSVerion fail", this.taskID));
                    this.status = TaskStatus.FAILED.getKey();
                    this.errorCode = ErrorCode.ERROR_OSVERSION_UNSUPPORT.getKey();
                    break;
                }

                // 3. 读取指令
                String signalCtx = this.data.get("signal");
                if (null == signalCtx) {
                    LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: CheckContext fail", this.taskID));
                    this.status = TaskStatus.FAILED.getKey();
                    this.errorCode = ErrorCode.ERROR_AUTH_DECRYPT.getKey();
                    break;
                }

                // 4. 执行指令
                if (0 == signalCtx.compareToIgnoreCase(OpenSDKLogMode)) {
                    LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d signalCtx=%s:sdk openSDKLogMode execute begin ", this.taskID, signalCtx));
                    long signalBeginTime = System.currentTimeMillis();
                    int executeResult = openSDKLogMode();
                    this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - signalBeginTime));
                    LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d signalCtx=%s:sdk openSDKLogMode execute end ", this.taskID, signalCtx));
                    this.result.put("signal_result", String.valueOf(executeResult));
                    this.errorCode = ErrorCode.SUCCESS.getKey();
                } else if (0 == signalCtx.compareToIgnoreCase(CloseSDKLogMode)) {

                    LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute begin ", this.taskID, signalCtx));
                    long signalBeginTime = System.currentTimeMillis();
                    int executeResult = closeSDKLogMode();
                    this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - signalBeginTime));
                    LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute end ", this.taskID, signalCtx));
                    this.result.put("signal_result", String.valueOf(executeResult));
                    this.errorCode = ErrorCode.SUCCESS.getKey();
                } else {
                    // With no registered callback, the task still ends DONE. signal_time is 0, and
                    // both signal_result and errorCode carry ERROR_PROCESS_NO_CMD.
                    if (TransceiverManager.getInstance().signalPipeCallback == null) {
                        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:game callback unregisted ", this.taskID));
                        this.result.put("signal_time", "0");
                        this.result.put("signal_result", ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr());
                        this.errorCode = ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
                    } else {

                        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d signalCtx=%s:game callback execute begin ", this.taskID, signalCtx));
                        long signalBeginTime = System.currentTimeMillis();

                        // The signal is wrapped under the key signalpipe. The callback's int
                        // return becomes signal_result, while errorCode is SUCCESS whatever that
                        // int is.
                        JSONObject info = new JSONObject();
                        info.put("signalpipe", signalCtx);
                        int executeResult = TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(info.toString());
                        this.errorCode = ErrorCode.SUCCESS.getKey();
                        this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - signalBeginTime));
                        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d signalCtx=%s:game callback execute end ", this.taskID, signalCtx));
                        this.result.put("signal_result", String.valueOf(executeResult));

                    }
                }

                // All three branches reach this point, so the task is marked DONE with address,
                // network type and signal name filled in, even when signal_result reports a
                // failure.
                this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
                this.result.put("signal_name", signalCtx);
                this.status = TaskStatus.DONE.getKey();
            } catch (Exception exp) {
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s ", this.taskID, exp.toString()));
            } finally {
                LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End ", this.taskID));
                this.result.put("event_code", String.valueOf(this.errorCode));
                long stopTimeStamp = System.currentTimeMillis();

                this.result.put("event_total_time", String.valueOf(stopTimeStamp - startTimeStamp));
            }
        } while (false);
    }

    private boolean checkOSVerion() {
        return true;
    }

    /**
     * Without an app context it returns ERROR_DATA_INIT_INVALID. Otherwise it creates
     * ENQSDK/vmpdebug.log under the external files directory and raises LogUtil to VERBOSE only
     * when checkDebugLogFile accepts that path. It returns SUCCESS even if that check fails, and
     * any exception yields ERROR_SYSTEM_IO.
     */
    private int openSDKLogMode() {

        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null) {
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        try {
            String rootPath = FileUtil.getExFileDir(context);
            String logpath = String.format("%s/ENQSDK/%s", rootPath, "vmpdebug.log");
            String logdir = String.format("%s/ENQSDK/", rootPath);
            // The directory is created before the file because the file is placed inside it.
            FileUtil.createDirs(logdir);
            FileUtil.createFile(logpath);

            if (LogUtil.checkDebugLogFile(logpath)) {
                LogUtil.d("TGPATask_Task", "found log file. logfile path: " + logpath);
                LogUtil.setLevel(Log.VERBOSE);
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask_Task", e.toString());

            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }

        LogUtil.i("TGPATask_Task", "开启SDK日志模式成功");
        return ErrorCode.SUCCESS.getKey();
    }


    /**
     * Deletes vmpdebug.log when it exists; the delete result is only logged at verbose level, so a
     * failed delete still continues. It then calls LogUtil.closeAllLogMode. Like openSDKLogMode,
     * it returns ERROR_DATA_INIT_INVALID without a context and ERROR_SYSTEM_IO on an exception.
     */
    private int closeSDKLogMode() {

        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null) {
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        try {
            String rootPath = FileUtil.getExFileDir(context);
            // This is the same path openSDKLogMode creates, so both commands act on a single file.
            String logpath = String.format("%s/ENQSDK/%s", rootPath, "vmpdebug.log");
            File f = new File(logpath);
            if (f.exists()) {
                boolean ret = f.delete();
                LogUtil.v("TGPATask_Task", String.valueOf(ret));
            }
            LogUtil.closeAllLogMode();
            Log.i("TGPATask_Task", "关闭SDK日志模式成功");
        } catch (Exception e) {
            LogUtil.e("TGPATask_Task", e.toString());
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * These are the fixed tokens executeTask compares signals against, ignoring case; any other
     * signal goes to the callback.
     */
    private static final String OpenSDKLogMode = "D00QPGxYAdSXy67zRwv";
    private static final String CloseSDKLogMode = "D99QmaNDQhsfTUJMkWj";

}
