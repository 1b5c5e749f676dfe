/*
 * Lifecycle states of a download task; a new DownloadTask starts at WAITING.
 */
package com.tencent.tkd.downloader;

/**
 * 下载任务的状态
 */
public enum DownloadStatus {
    WAITING,
    DOWNLOADING,
    PAUSE,
    DELETE,
    FAILED,
    COMPLETE
}
