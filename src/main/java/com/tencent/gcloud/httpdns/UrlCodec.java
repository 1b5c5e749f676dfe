package com.tencent.gcloud.httpdns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求/应答编解码：域名按URL编码放进请求，应答按原文返回（去掉首尾空白）。
 * The token does not change the encoding; HttpDnsConfig sends it as its own query parameter.
 */
public final class UrlCodec {

    private UrlCodec() {
    }

    public static String encode(String domain, String token) throws UnsupportedEncodingException {
        return URLEncoder.encode(domain, "UTF-8");
    }

    public static String decode(String raw, String token) {
        return raw == null ? "" : raw.trim();
    }
}
