/*
 * Abstraction of one HTTP request for the downloader. Setters configure the request before
 * execute, which returns a Response carrying status, headers, redirect target and body stream.
 * Both execute and opening the stream can throw IOException, and release frees the connection.
 */
package com.tencent.tkd.downloader.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 下载器使用的网络连接
 */
public interface IDownloadConnection {
    void addHeader(String name, String value);

    void removeHeader(String name);

    Response execute() throws IOException;

    void setConnectTimeout(int timeout);

    void setCookie(String cookie);

    void setReferer(String referer);

    void setRequestMethod(String method);

    void setRequestUrl(String url);

    void setReadTimeout(int timeout);

    void setPostData(String data);

    String getCookie();

    String getUrl();

    Map<String, String> getRequestHeaders();

    void release();

    interface Response {
        InputStream getStream() throws IOException;

        Map<String, List<String>> getHeaders();

        String getHeader(String name);

        String getRedirectUrl();

        int getStatusCode();
    }
}
