/*
 * Captures Android logcat output into one file per buffer type for a bounded time, zips the files
 * and uploads the archive, then reports the outcome. checkParamValid fills defaults and clamps
 * limits in data. executeTask then builds the task and zip directories, creates one LogcatThread
 * per requested type and starts executeThread. executeThread starts the logcat threads, waits up
 * to duration seconds on countDownLatch, stops them through stop() on timeout, then calls
 * uploadFiles and reportResult. Meanwhile executeTask waits at most 5 seconds on
 * countDownLatchAfterCreateThread, which each logcat thread counts down as it begins running.
 */
package com.belmeno.tgpatask.transceivertool.command.syslog;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SysLogTask extends TNetCommandTask {
    /**
     * Keyed by the LogCatType value, so each buffer type has at most one thread. initLogCatThread
     * fills it and stop() empties it.
     */
    private Map<String, LogcatThread> threadMap;//日志线程组，每一个线程由一个管道组成
    private static final String logCatDir = "/ENQSDK/logcat/";
    /**
     * This is the upper bound and the default for max_size, which LogcatThread treats as
     * megabytes. The value 1024 allows up to 1024 * 1024 * 1024 bytes per log file.
     */
    private static final long maxFileSize = 1024;
    /**
     * Each logcat thread releases this once when it finishes. startLogCatThread sizes it to the
     * thread count and awaits it.
     */
    private CountDownLatch countDownLatch = null;
    /**
     * Each logcat thread releases this once when its run() begins. executeTask awaits it for at
     * most 5 seconds.
     */
    private CountDownLatch countDownLatchAfterCreateThread = null;
    private String logCatDirPath = "";
    private String logCatZipPath = "";
    private Thread executeThread = null;
    /**
     * StringBuffer is synchronized, so several logcat threads can append their "type:done;" or
     * "type:failed;" entries at the same time. The final text becomes threads_result.
     */
    private StringBuffer resultBuffer = new StringBuffer();
    private String zipFilePath = "";
    /**
     * The incoming map is copied, so defaults written later by checkParamValid leave the caller's
     * map unchanged. Every result key is preset to an empty string, so the report carries all keys
     * even when the task stops early.
     */
    public SysLogTask(String cmdName, long taskid, String type, Map<String, String> data,String taskScene) {
        this.taskScene = taskScene;
        this.name = cmdName;
        this.taskID = taskid;
        this.type = type;
        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(data);
        this.threadMap = new HashMap<>();
        this.result.put("taskid", String.valueOf(taskid));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", cmdName);
        this.result.put("network_type", "");
        this.result.put("client_addr", "");
        this.result.put("type_filter", "");
        this.result.put("duration", "");
        this.result.put("threads_result", "");
        this.result.put("threads_status", "");
        this.result.put("exec_time", "");
        this.result.put("filename", "");
        this.result.put("filesize", "");
        this.result.put("client_path", "");
        this.result.put("server_path", "");
        this.result.put("upload_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    /**
     * Must run after logCatDirPath is set, because the LogcatThread constructor builds its file
     * path from it. Returns ERROR_PARAM_REQ_INVALID only when no entry in type_filter named a
     * known type.
     */
    private int initLogCatThread() {

        String filter = data.get("type_filter");
        // Entries are separated by ";", so "radio:RIL;main" asks for two threads.
        String[] filters = filter.split(";");
        for (String s : filters) {
            // Each entry has the form "type" or "type:filter". For example "radio:RIL" gives
            // domain "radio" and filter "RIL", "main:ActivityManager:I" gives filter
            // "ActivityManager:I", and the default "base:" gives domain "base" with an empty filter.
            String[] param = s.split(":", 2);
            String domain = param[0].trim();
            String msg = "";
            if (param.length > 1) {
                msg = param[1].trim();
            }
            try {
                // valueOf is case-sensitive, so "Radio" throws IllegalArgumentException. The catch
                // below logs it and moves on to the next entry.
                LogCatType logCatType = LogCatType.valueOf(domain);
                // 同一日志类型只创建一个线程，重复的类型忽略
                if (threadMap.containsKey(logCatType.getValue())) {
                    LogUtil.i("TGPATask_Task", String.format("type[%s]已存在", logCatType.getValue()));
                } else {
                    LogcatThread trd = new LogcatThread(msg, logCatType);
                    // Daemon threads do not keep the JVM alive if capture is still running when
                    // the process exits.
                    trd.setDaemon(true);
                    trd.setName(String.format("enq_log_%s_thread", logCatType.getValue()));
                    threadMap.put(logCatType.getValue(), trd);
                }
            } catch (Exception e) {
                LogUtil.e("TGPATask_Task", String.format("日志类型[%s]不存在", s));
            }
        }
        if (threadMap.size() < 1) {
            //如果当前没有可执行的线程
            return ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Runs on executeThread, not on the caller of executeTask. Always returns SUCCESS; a timeout
     * or an interruption only changes how the threads are stopped, and the outcome shows up in
     * resultBuffer.
     */
    private int startLogCatThread() {
        if (countDownLatch != null) {
            countDownLatch = null;
        }
        // The count equals the number of threads about to start, and each one counts down once at
        // the end of its run().
        countDownLatch = new CountDownLatch(threadMap.size());
        long startTime = System.currentTimeMillis();
        long duration = 0;
        try {
            for (LogcatThread trd : threadMap.values()) {
                LogUtil.i("TGPATask_Task", String.format("线程[%s]启动", trd.getName()));
                trd.start();
            }
            duration = Integer.parseInt(data.get("duration"));
            // Capture runs for at most duration seconds (1..3600 after checkParamValid). On
            // timeout, stop() interrupts the logcat threads and this thread waits (up to 5 s) until
            // they have closed their files; if this thread is interrupted, stop() only interrupts
            // them.
            // Zipping and upload then follow on this thread.
            if (countDownLatch.await(duration, TimeUnit.SECONDS)) {
                LogUtil.w("TGPATask_Task", "所有子线程已停止");
            } else {
                LogUtil.i("TGPATask_Task", "达到执行超时时间，主动停止子线程");
                stop();
                countDownLatch.await(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ex) {
            LogUtil.i("TGPATask_Task", "收到中断信号");
            stop();
        }
        long stopTime = System.currentTimeMillis();
        // exec_time is wall-clock milliseconds from the first start() call to the end of the wait.
        // After a timeout it includes the extra wait of up to 5 seconds.
        long execTime = stopTime - startTime;
        this.result.put("exec_time", String.valueOf(execTime));
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * The archive is written into zipFiles/, a sibling of the per-task directory, so the directory
     * being compressed does not contain its own output. Returns false when either directory is
     * missing, when destName points outside zipFiles/, or when compression fails.
     */
    private boolean zipFiles() {
        File dir = new File(logCatDirPath);
        File zipDir = new File(logCatZipPath);
        if (dir.exists() && zipDir.exists()) {
            String destFileName = data.get("destName");
            String targetPath = logCatZipPath + destFileName;
            if (!isInsideDir(zipDir, targetPath)) {
                LogUtil.e("TGPATask_Task", "压缩文件路径无效: " + destFileName);
                return false;
            }
            // zipFilePath is set only after the path check passes; client_path and filesize are
            // read from it later.
            zipFilePath = targetPath;
            return FileUtil.compress(logCatDirPath, zipFilePath);
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. With base "/d/zipFiles",
     * destName "a.zip" gives "/d/zipFiles/a.zip" and passes, while "../a.zip" gives "/d/a.zip" and
     * fails. The added trailing separator keeps "/d/zipFiles2/x" from matching. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File baseDir, String targetPath) {
        try {
            String base = baseDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(targetPath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }
        if (data.containsKey("authCode") && (data.get("authCode") != null)
                && (data.get("authCode").length() >= 1)) {

        } else {
            return false;
        }

        if (!(data.containsKey("url") && (data.get("url") != null)
                && (data.get("url").length() >= 1))) {
            return false;
        }

        if (!(data.containsKey("destName") && (data.get("destName") != null)
                && (data.get("destName").length() >= 1))) {
            return false;
        }

        if (!(data.containsKey("method") && (data.get("method") != null)
                && (data.get("method").length() >= 1))) {
            data.put("method", "tdm-binary");
        }

        if (!(data.containsKey("type_filter") && (data.get("type_filter") != null)
                && (data.get("type_filter").length() >= 1))) {
            data.put("type_filter", "base:");
        }

        if (!(data.containsKey("duration") && (data.get("duration") != null)
                && (data.get("duration").length() >= 1))) {
            data.put("duration", "3600");
        }

        if (!(data.containsKey("max_size") && (data.get("max_size") != null)
                && (data.get("max_size").length() >= 1))) {
            data.put("max_size", String.valueOf(maxFileSize));
        }
        // Out-of-range values are reset to the bound rather than rejected, so max_size 0 or 5000
        // becomes 1024.
        long maxSize = Long.parseLong(data.get("max_size"));
        if (maxSize < 1 || maxSize > maxFileSize) {
            data.put("max_size", String.valueOf(maxFileSize));
        }
        // Duration is in seconds, so 0 or 7200 becomes 3600.
        int durationConf = Integer.parseInt(data.get("duration"));
        if (durationConf > 3600 || durationConf < 1) {
            data.put("duration", String.valueOf(3600));
        }
        if (!(data.containsKey("sensitiveInfo") && (data.get("sensitiveInfo") != null))) {
            data.put("sensitiveInfo", "");
        }
        return true;
    }

    @Override
    public void executeTask() {
        long taskBeginTime = System.currentTimeMillis();
        // authCode is the upload credential, so it is left out of the log
        HashMap<String, String> logData = new HashMap<>(data);
        logData.remove("authCode");
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, logData.toString(), taskBeginTime));
        try {
            this.result.put("duration", this.data.get("duration"));
            this.result.put("type_filter", this.data.get("type_filter"));
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            //判断客户端是否允许执行此类型任务
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            String filePath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            // Each task gets its own directory named by taskID, such as the external files
            // directory plus /ENQSDK/logcat/42. Each thread writes logcat_<type>.log there.
            logCatDirPath = filePath + logCatDir + taskID;
            if (!FileUtil.createDirs(logCatDirPath)) {
                LogUtil.e("TGPATask_Task", "创建任务日志文件夹失败: " + logCatDirPath);
                this.status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }
            logCatZipPath = filePath + logCatDir + "zipFiles/";
            if (!FileUtil.createDirs(logCatZipPath)) {
                LogUtil.e("TGPATask_Task", "创建任务日志压缩包文件夹失败: " + logCatZipPath);
                this.status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }
            errorCode = initLogCatThread();
            if (errorCode != ErrorCode.SUCCESS.getKey()) {
                this.status = TaskStatus.FAILED.getKey();
                LogUtil.i("TGPATask_Task", "执行失败");
                return;
            }
            // The latch and executeThread are each created only when null, so calling executeTask
            // again on the same instance does not start a second capture.
            if (countDownLatchAfterCreateThread == null) {
                countDownLatchAfterCreateThread = new CountDownLatch(threadMap.size());
            }
            if (executeThread == null) {
                // Runs in order: capture, then zip and upload, then the result fields and
                // reportResult. The status and errorCode from capture are overwritten by the
                // upload outcome.
                executeThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        errorCode = startLogCatThread();
                        if (errorCode == ErrorCode.SUCCESS.getKey()) {
                            status = TaskStatus.DONE.getKey();
                            LogUtil.i("TGPATask_Task", "logcat线程执行完成");
                        } else {
                            status = TaskStatus.FAILED.getKey();
                            LogUtil.i("TGPATask_Task", "logcat线程执行失败");
                        }
                        errorCode = uploadFiles();
                        if (errorCode == ErrorCode.SUCCESS.getKey()) {
                            status = TaskStatus.DONE.getKey();
                            LogUtil.i("TGPATask_Task", "logcat上传日志完成");
                            result.put("filename", data.get("logPath"));
                            result.put("filesize", String.valueOf(FileUtil.getFileSize(zipFilePath)));
                            result.put("client_path", zipFilePath);
                            result.put("server_path", data.get("destName"));
                            result.put("upload_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
                        } else {
                            status = TaskStatus.FAILED.getKey();
                            LogUtil.i("TGPATask_Task", "logcat上传日志失败");
                        }
                        // "done" replaces the "created" or "failed" value that executeTask's
                        // finally block wrote earlier.
                        result.put("threads_status", "done");
                        result.put("threads_result", resultBuffer.toString());
                        reportResult();
                    }
                };
                executeThread.start();
            }
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            try {
                // executeTask waits at most 5 seconds, and only until every logcat thread has
                // begun running, not until capture ends. Upload and the final report happen later
                // on executeThread. If an early return left this latch null, the else branch runs
                // and keeps the earlier error code.
                if (countDownLatchAfterCreateThread != null && countDownLatchAfterCreateThread.await(5, TimeUnit.SECONDS)) {
                    LogUtil.i("TGPATask_Task", "所有子线程已创建");
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                    result.put("threads_status", "created");
                } else {
                    LogUtil.w("TGPATask_Task", "达到等待超时时间，可能创建子线程失败");
                    status = TaskStatus.FAILED.getKey();
                    if (countDownLatchAfterCreateThread != null) {
                        errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_TIMEOUT.getKey();
                    }
                    result.put("threads_status", "failed");
                }
            } catch (InterruptedException ex) {
                LogUtil.i("TGPATask_Task", "收到中断信号");
                stop();
            }
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End ", taskID));
            result.put("event_code", String.valueOf(errorCode));
            long taskFinishTime = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(taskFinishTime - taskBeginTime));
        }
    }

    /**
     * Interrupts every logcat thread, which makes its read loop exit or its wait throw. It then
     * empties threadMap, so a second call returns at once. The threads are not joined here;
     * startLogCatThread waits on countDownLatch for that.
     */
    public void stop() {
        if (threadMap.size() < 1) {
            return;
        }
        for (Thread trd : threadMap.values()) {
            if (trd != null) {
                trd.interrupt();
            }
        }
        threadMap.clear();
    }

    /**
     * The values are the buffer names passed to logcat's "-b" option. base adds no "-b", so logcat
     * reads its default buffers.
     */
    private enum LogCatType {
        base("base"),
        radio("radio"),
        system("system"),
        events("events"),
        main("main");
        LogCatType(String value) {
            this.value = value;
        }
        String value;
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
    }

    // logcat抓取线程
    private class LogcatThread extends Thread {
        /**
         * Builds two command lines. Type radio with filter "RIL" gives "/system/bin/logcat -b
         * radio -s RIL", and base with an empty filter gives only "/system/bin/logcat". The clear
         * command is always "logcat -c". If logCatDirPath is still empty, logcatPath stays "".
         */
        LogcatThread(String filter, LogCatType type) {
            this.type = type;
            this.filter = filter;
            logCmdList.add("/system/bin/logcat");
            if (type != LogCatType.base) {
                logCmdList.add("-b");
                logCmdList.add(type.getValue());
            }
            if (filter != null && !filter.isEmpty()) {
                logCmdList.add("-s");
                logCmdList.add(filter);
            }
            logClearCmdList.add("/system/bin/logcat");
            logClearCmdList.add("-c");
            if (logCatDirPath.length() > 0) {
                this.logcatPath = String.format("%s/logcat_%s.log", logCatDirPath, type.getValue());
            }
        }

        private LogCatType type;
        private String filter;
        List<String> logCmdList = new ArrayList<>();
        List<String> logClearCmdList = new ArrayList<>();
        String logcatPath = "";
        /**
         * Used only as the monitor for a timed wait(300), which works as an interruptible sleep
         * while no output is ready.
         */
        private final Object lockObject = new Object();

        @Override
        public void run() {
            super.run();
            // Counted down before any file or process work, so executeTask's wait only confirms
            // that the thread is running.
            if (countDownLatchAfterCreateThread != null) {
                countDownLatchAfterCreateThread.countDown();
            }
            String threadName = getName();
            String typeName = type.getValue();
            LogUtil.i("TGPATask_Task", String.format("日志线程[%s]开始执行[type=%s][filter=%s]", threadName, typeName, filter));
            InputStream stream = null;
            Process process = null;
            FileOutputStream fos = null;
            //删除文件
            boolean delVal = FileUtil.deleteFile(logcatPath);
            if (!delVal) {
                LogUtil.e("TGPATask_Task", String.format("删除文件[%s]失败", logcatPath));
            }
            File log = new File(logcatPath);
            if (log.exists()) {
                boolean delFileVal = log.delete();
                if (!delFileVal) {
                    LogUtil.e("TGPATask_Task", String.format("删除文件[%s]失败", logcatPath));
                }
            }
            ProcessBuilder processBuilder = new ProcessBuilder();
            try {
                if (log.createNewFile()) {
                    LogUtil.i("TGPATask_Task", String.format("创建文件[%s]成功", logcatPath));
                    LogUtil.i("TGPATask_Task", String.format("开始采集[%s]日志", type.getValue()));
                    fos = new FileOutputStream(log, true);
                    //执行logcat -c
                    Process cleanProcess = processBuilder.command(logClearCmdList).start();
                    cleanProcess.waitFor();
                    cleanProcess.destroy();
                    // logcat 命令写入到log文件
                    process = processBuilder.command(logCmdList).start();
                    stream = process.getInputStream();
                    InputStreamReader isr = new InputStreamReader(stream);
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    long curSize = 0;
                    // max_size is in megabytes, so 5 gives 5 * 1024 * 1024 = 5242880 bytes. A
                    // value that is not a number lands in the NumberFormatException handler below.
                    long maxSize = Long.parseLong(data.get("max_size")) * 1024 * 1024;
                    boolean bRun = true;
                    do {
                        // 有可读内容
                        while (!isInterrupted() && br.ready() && (line = br.readLine()) != null) {
                            // 写入日志文件
                            byte[] buffer = String.format("%s\n", line).getBytes();
                            fos.write(buffer);
                            curSize += buffer.length;
                            if (curSize >= maxSize) {
                                //如果当前文件大小大于等于maxSize，停止线程
                                bRun = false;
                                break;
                            }
                        }
                        // With nothing to read, the thread sleeps 300 ms and then polls again. If
                        // stop() interrupts it during this wait, InterruptedException is thrown
                        // and the type is recorded as failed. If the interrupt arrives while it is
                        // reading, the loop exits and the type is recorded as done.
                        if (bRun && !br.ready()) {
                            synchronized (this.lockObject) {
                                this.lockObject.wait(300);
                            }
                        }
                    } while (!isInterrupted() && bRun);
                    LogUtil.i("TGPATask_Task", String.format("停止采集[%s]日志", type.getValue()));
                    resultBuffer.append(String.format("%s:done;", type.getValue()));
                } else {
                    LogUtil.e("TGPATask_Task", String.format("创建文件[%s]失败", logcatPath));
                    resultBuffer.append(String.format("%s:failed;", type.getValue()));
                }
            } catch (IOException ex) {
                LogUtil.e("TGPATask_Task", String.format("创建文件[%s]失败", logcatPath));
                resultBuffer.append(String.format("%s:failed;", type.getValue()));
            } catch (InterruptedException ex) {
                LogUtil.e("TGPATask_Task", String.format("线程[%s]被中断", getName()));
                resultBuffer.append(String.format("%s:failed;", type.getValue()));
            } catch (NumberFormatException ex) {
                LogUtil.e("TGPATask_Task", String.format("线程[%s]获取最大值失败", getName()));
                resultBuffer.append(String.format("%s:failed;", type.getValue()));
            } finally {
                // Closing the stream and destroying the process ends the logcat child process,
                // which would otherwise keep running after this thread ends.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (process != null) {
                    process.destroy();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            LogUtil.i("TGPATask_Task", String.format("日志线程[%s]结束执行[type=%s][filter=%s]", getName(), type.getValue(), filter));
            // Counted down only after the file is closed, so when startLogCatThread's await
            // returns true, every log file is complete and ready for zipping.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }


    /**
     * Returns ERROR_SYSTEM_IO when no archive was produced. Otherwise it returns upload2Cos's
     * code, which executeThread compares with SUCCESS to choose DONE or FAILED.
     */
    public int uploadFiles() {
        if (!zipFiles()) {
            LogUtil.e("TGPATask_Task", "生成压缩文件失败");
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        String destFileName = data.get("destName");
        String authCode = data.get("authCode");
        String uploadType = data.get("method");

        // The remote name is destName, the same name given to the local archive.
        return ReportBase.getInstance().upload2Cos(zipFilePath, destFileName, data.get("url"),authCode, uploadType);
    }
}
