package com.belmeno.tgpatask.transceivertool.command;

import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;

import java.util.HashMap;

/**
 * A network task from the task list: checkParamValid, then executeTask, then reportResult.
 */
public abstract class TNetCommandTask {
    public String name;
    public String taskScene;
    public long taskID;
    public String type;
    public HashMap<String, String> data;
    public HashMap<String, String> result;
    public int status = TaskStatus.INIT.getKey();
    /** Success paths never set it, so it starts at SUCCESS. */
    public int errorCode = ErrorCode.SUCCESS.getKey();

    public abstract boolean checkParamValid();

    public abstract void executeTask();

    public void reportResult() {
        ReportBase.report(name, result);
    }
}
