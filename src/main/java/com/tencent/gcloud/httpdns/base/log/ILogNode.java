/*
 * Sink that receives a log level, tag, message and optional throwable for output.
 */
package com.tencent.gcloud.httpdns.base.log;

/**
 * 日志输出节点
 */
public interface ILogNode {

    void println(int level, String tag, String msg, Throwable tr);
}
