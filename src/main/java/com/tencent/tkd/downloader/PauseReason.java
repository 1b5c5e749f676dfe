/*
 * Reasons a task can pause; a new DownloadTask starts with NONE.
 */
package com.tencent.tkd.downloader;

/**
 * 下载任务暂停的原因
 */
public enum PauseReason {
    NONE,
    USER,
    NETWORK
}
