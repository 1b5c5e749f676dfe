/*
 * Contract for running tasks at once or after a delay, and for cancelling them.
 */
package com.tencent.gcloud.httpdns;

/**
 * 任务执行器
 */
public interface TaskExecutor {

    void schedule(Runnable task, long delayMillis);

    void execute(Runnable task);

    void cancel(Runnable task);
}
