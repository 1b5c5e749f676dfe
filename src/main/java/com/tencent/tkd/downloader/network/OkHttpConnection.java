/*
 * Implements the download connection on OkHttp. The setters collect url, method, headers, cookie,
 * referer, timeouts and post body into fields, and execute turns them into one request that it
 * runs synchronously. The resulting Call is kept so that release can cancel it. OkHttpResponse
 * copies the response headers into a map, exposes the body stream and the status code, and
 * resolves a redirect target against the requested url.
 */
package com.tencent.tkd.downloader.network;

import android.text.TextUtils;

import com.tencent.tkd.downloader.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

final class OkHttpConnection implements IDownloadConnection {
    /**
     * Keyed by header name, so a later addHeader, setCookie or setReferer with the same name
     * replaces the earlier value.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final OkHttpClient client;
    private String url;
    /**
     * -1 means unset. Any value of zero or below leaves the base client's timeout in effect.
     */
    private int readTimeout = -1;
    private int connectTimeout = -1;
    /**
     * Compared case-sensitively in execute. Any value other than "POST" or "HEAD", for example
     * "get" or "PUT", is sent as GET.
     */
    private String method = "GET";
    private String postData;
    private Call call;

    OkHttpConnection(final OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void addHeader(String name, String value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
    }

    @Override
    public void removeHeader(String name) {
        headers.remove(name);
    }

    @Override
    public Response execute() throws IOException {
        final Request.Builder request = new Request.Builder();
        // Headers.of builds an immutable snapshot, so headers changed after this point do not
        // affect the request.
        request.url(url).headers(Headers.of(headers));
        if ("POST".equals(method)) {
            // a POST request needs a body, so send the stored post data
            request.post(RequestBody.create(null, postData == null ? "" : postData));
        } else if ("HEAD".equals(method)) {
            request.head();
        } else {
            request.get();
        }
        OkHttpClient callClient = client;
        // newBuilder derives a per-call client that overrides only the timeouts. For example,
        // connectTimeout 15000 with readTimeout -1 gives a 15 s connect timeout and keeps the base
        // read timeout.
        if (connectTimeout > 0 || readTimeout > 0) {
            final OkHttpClient.Builder builder = client.newBuilder();
            if (connectTimeout > 0) {
                builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (readTimeout > 0) {
                builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            callClient = builder.build();
        }
        // Stored before executing, so release can cancel a call that is blocked in execute.
        call = callClient.newCall(request.build());

        // Blocks until the response headers arrive and throws IOException on network failure. A
        // non-2xx status still returns a response.
        return new OkHttpResponse(url, call.execute());
    }

    @Override
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    @Override
    public void setCookie(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
    }

    @Override
    public void setReferer(String referer) {
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
    }

    @Override
    public void setRequestMethod(String method) {
        if (!TextUtils.isEmpty(method)) {
            this.method = method;
        }
    }

    @Override
    public void setRequestUrl(String url) {
        this.url = url;
    }

    @Override
    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    @Override
    public void setPostData(String data) {
        this.postData = data;
    }

    @Override
    public String getCookie() {
        return headers.get("Cookie");
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Returns a copy, so callers cannot change the request headers through it.
        return new HashMap<>(headers);
    }

    @Override
    public void release() {
        // Read once into a local. If execute has not run yet, there is nothing to cancel.
        // Cancelling makes a blocked execute or body read fail with IOException.
        final Call call = this.call;
        if (call != null) {
            call.cancel();
        }
    }

    static final class OkHttpResponse implements Response {
        private final Map<String, List<String>> headers = new HashMap<>();
        private final String url;
        private final okhttp3.Response response;

        OkHttpResponse(final String url, final okhttp3.Response response) {
            this.url = url;
            this.response = response;
            // toMultimap lowercases header names, which is why getHeader lowercases its argument.
            headers.putAll(response.headers().toMultimap());
        }

        @Override
        public InputStream getStream() throws IOException {
            final ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("body is empty");
            }
            return body.byteStream();
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        @Override
        public String getHeader(String name) {
            // The name must be non-null. Lowercasing lets "Location" match the stored "location".
            // For a repeated header, only the first value is returned.
            final List<String> list = headers.get(name.toLowerCase());
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }

            return null;
        }

        @Override
        public String getRedirectUrl() {
            // A relative Location is resolved against the url this connection requested.
            return UrlUtils.resolveRedirectUrl(url, getHeader("Location"));
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }
    }
}
