/*
 * Contract for driving one download task. Outcomes come back through Callback as a pause with its
 * reason, a failure with its detail, or success, each passed together with the runner and the
 * task.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.PauseReason;

/**
 * 调度器驱动一个下载任务的接口
 */
public interface IDownloadRunner {
    void setCallback(Callback callback);

    void start();

    void pause(PauseReason reason);

    void destroy();

    DownloadTask getDownloadTask();

    interface Callback {
        void onRunnerPause(IDownloadRunner runner, DownloadTask task, PauseReason reason);

        void onRunnerFailed(IDownloadRunner runner, DownloadTask task, String errorDetail);

        void onRunnerOk(IDownloadRunner runner, DownloadTask task);
    }
}
