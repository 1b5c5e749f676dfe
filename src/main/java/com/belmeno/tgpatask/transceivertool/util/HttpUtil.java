/*
 * Thin HTTP client over HttpURLConnection. Each call opens a fresh connection through open, using
 * the instance's timeouts, optionally sends a body, and disconnects in finally. get and post share
 * request, which returns the UTF-8 body of a 2xx reply, or null on any other status or on an
 * exception. putFile streams a file and returns the raw status, or 0 on an exception. Set the
 * timeouts before calling, because open reads them when it creates the connection.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HttpURLConnection calls; https goes through the default SSL socket factory.
 */
public class HttpUtil {
    /**
     * Milliseconds, read by open for each new connection; 3000 unless a setter changes it.
     */
    private int mConnectTimeout = 3000;
    private int mReadTimeout = 3000;

    public void setmConnectTimeout(int ms) {
        mConnectTimeout = ms;
    }

    public void setmReadTimeout(int ms) {
        mReadTimeout = ms;
    }

    /** The body of a 2xx reply; null otherwise. */
    public String get(String url) {
        return request("GET", url, null);
    }

    /** POSTs a JSON body; the body of a 2xx reply, null otherwise. */
    public String post(String url, String body) {
        return request("POST", url, body);
    }

    /** PUTs the file with authCode as Authorization; the HTTP status, 0 when there is none. */
    public int putFile(String url, String authCode, String filePath) {
        HttpURLConnection conn = null;
        try {
            conn = open("PUT", url);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // With a null authCode the request goes out with no Authorization header.
            if (authCode != null) {
                conn.setRequestProperty("Authorization", authCode);
            }
            conn.setDoOutput(true);
            // Both streams close before getResponseCode, which finishes sending the upload and
            // reads the reply status.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(filePath)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return conn.getResponseCode();
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("put %s failed:%s", url, e.toString()));
            // 0 is not an HTTP status, so callers can tell a failed exchange from any server
            // reply.
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String method, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        // Turns off cached replies, so each call goes to the server.
        conn.setUseCaches(false);
        return conn;
    }

    private String request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(method, url);
            // Only a non-null body turns on output, so get sends no body.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // For example, a 404 or 301 returns null without reading the error stream.
            if (code < 200 || code >= 300) {
                LogUtil.e("TGPATask", String.format("%s %s: http %d", method, url, code));
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                // The whole reply is buffered and decoded at once, so a multi-byte character split
                // across two reads stays intact.
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("%s %s failed:%s", method, url, e.toString()));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
