/*
 * Pluggable logging sink for the downloader, with debug, info, warning and error levels that each
 * take a tag.
 */
package com.tencent.tkd.downloader.utils;

/**
 * 下载器框架日志输出
 */
public interface IDownloadLogger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable ex);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, Throwable ex);
}
