/*
 * Supplies HttpDns settings from an asset properties file, which is loaded lazily through the
 * current application, and builds request URLs from them. Numeric getters fall back to fixed
 * defaults when a key is missing or is not an integer. A non-empty token is appended to either URL
 * as a URL-encoded id parameter.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * HttpDns设置，来自asset文件 httpdns.ini（key=value）：
 * ipv4_url / ipv6_url（请求地址前缀，后接编码后的域名），token，timeout（毫秒），retry，default_ttl（秒）。
 * setProperty 可在运行时改写某一项（测试、控制台）。
 */
public final class HttpDnsConfig {

    static final String ASSET_NAME = "httpdns.ini";

    private static Properties props;

    private HttpDnsConfig() {
    }

    private static synchronized Properties props() {
        // Loading is attempted only once. If there is no application context or the asset fails to
        // load, the empty Properties object is kept, and every getter returns its default until
        // setProperty fills in keys.
        if (props == null) {
            props = new Properties();
            Context context = currentApplication();
            if (context != null) {
                try (InputStream in = context.getAssets().open(ASSET_NAME)) {
                    props.load(in);
                } catch (Exception e) {
                    DnsLog.w(e, "Load %s failed", ASSET_NAME);
                }
            }
        }
        return props;
    }

    private static Context currentApplication() {
        try {
            // The application is looked up reflectively through ActivityThread, so callers pass no
            // Context. Any reflective failure yields null.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void setProperty(String key, String value) {
        props().setProperty(key, value);
    }

    private static int getInt(String key, int def) {
        try {
            // A missing key becomes "", which fails to parse and returns def. Surrounding spaces
            // are trimmed first, so a value of " 3000 " gives 3000.
            return Integer.parseInt(props().getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getTimeout() {
        return getInt("timeout", 2000);
    }

    public static int getRetryCount() {
        return getInt("retry", 2);
    }

    public static int getDefaultTtl() {
        return getInt("default_ttl", 60);
    }

    public static String getTokenId() {
        return props().getProperty("token", "");
    }

    public static String getIpv4Url(String encodedDn) {
        // The encoded domain is appended directly to the configured prefix; an unset prefix leaves
        // just the encoded domain.
        return withToken(props().getProperty("ipv4_url", "") + encodedDn);
    }

    public static String getIpv6Url(String encodedDn) {
        return withToken(props().getProperty("ipv6_url", "") + encodedDn);
    }

    private static String withToken(String url) {
        String token = getTokenId();
        try {
            return token.isEmpty() ? url : url + "&id=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }
}
