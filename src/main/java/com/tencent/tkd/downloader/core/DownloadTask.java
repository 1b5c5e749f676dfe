/*
 * Mutable state of one download, kept in volatile fields so threads see each other's writes.
 * Status starts at WAITING, the pause reason starts at NONE, and the error detail stays null until
 * it is set.
 */
package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.PauseReason;

/**
 * 下载任务: 状态, 暂停原因和失败详情
 */
public class DownloadTask {
    private volatile DownloadStatus status = DownloadStatus.WAITING;
    private volatile PauseReason pauseReason = PauseReason.NONE;
    private volatile String errorDetail;

    public DownloadTask() {
    }

    /**
     * Copies the state of another task. The fields are assigned directly: subclasses override
     * setDownloadStatus and are not constructed yet.
     */
    public DownloadTask(final DownloadTask task) {
        // A null source leaves the defaults in place: WAITING, NONE and a null detail.
        if (task != null) {
            status = task.status;
            pauseReason = task.pauseReason;
            errorDetail = task.errorDetail;
        }
    }

    /**
     * The base task has no runner and returns null unless a subclass overrides this method.
     */
    public IDownloadRunner getDownloadRunner() {
        return null;
    }

    public DownloadStatus getDownloadStatus() {
        return status;
    }

    public void setDownloadStatus(final DownloadStatus status) {
        this.status = status;
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public void setPauseReason(final PauseReason reason) {
        this.pauseReason = reason;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(final String detail) {
        this.errorDetail = detail;
    }
}
