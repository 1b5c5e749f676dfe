/*
 * Generic domain resolver that returns a result of type T and reports its attempt count.
 */
package com.tencent.gcloud.httpdns;

/**
 * 域名解析器
 */
public interface Resolver<T> {

    T resolve(String domain);

    /**
     * 已尝试的请求次数
     */
    int getRetryCount();
}
