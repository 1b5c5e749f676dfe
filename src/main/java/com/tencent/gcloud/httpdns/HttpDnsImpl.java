/*
 * Resolves one domain over HTTP. It encodes the domain with the token id, builds the IPv4 or IPv6
 * query URL from HttpDnsConfig, reads the first response line, then decodes and parses it into a
 * DnsResult. Attempts repeat until the decoded content is non-empty, retryCountMax attempts are
 * used, or the configured timeout runs out. retryCount is instance state that is never reset, so
 * getRetryCount reports the attempts made so far and later resolve calls on the same object get
 * only the attempts left. Any exception yields an empty result.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpDnsImpl implements Resolver<DnsResult> {

    /**
     * 要解析的网络类型
     */
    private final int networkType;

    /**
     * 重试次数
     */
    private final int retryCountMax;

    /**
     * 是否解析ipv6地址
     */
    private final boolean resolve4Inet6;

    /**
     * 重试次数
     */
    private int retryCount = 0;

    /**
     * 上下文
     */
    private final Context context;

    public HttpDnsImpl(Context context, int networkType, int retryCountMax) {
        this(context, networkType, retryCountMax, false);
    }

    /**
     * @param retryCountMax   重试次数
     * @param resolve4Inet6 是否支持解析ipv6地址
     */
    public HttpDnsImpl(Context context, int networkType, int retryCountMax, boolean resolve4Inet6) {
        this.context = context;
        this.networkType = networkType;
        this.retryCountMax = retryCountMax;
        this.resolve4Inet6 = resolve4Inet6;
    }

    @Override
    public String toString() {
        return "HttpDnsImpl{" +
                "mResolve4Inet6=" + resolve4Inet6 +
                ", mRetryCountMax=" + retryCountMax +
                '}';
    }

    public String getIpVersion() {
        return this.resolve4Inet6 ? "v6" : "v4";
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public DnsResult resolve(String domain) {
        DnsResult result = DnsResult.empty();
        BufferedReader reader = null;
        if (TextUtils.isEmpty(domain)) {
            return result;
        }

        // A zero or negative maximum means no request is made and the empty result is returned.
        if (retryCountMax <= 0) {
            DnsLog.d("HttpDns[%s](domain:%s) skip then return, for retryCount:%d, timeout:%d",
                    this.getIpVersion(), domain, retryCountMax, HttpDnsConfig.getTimeout());
            return result;
        }

        DnsLog.d("HttpDns[%s](domain:%s) start, retryCount:%d, timeout:%d",
                this.getIpVersion(), domain, retryCountMax, HttpDnsConfig.getTimeout());

        try {
            String tokenId = HttpDnsConfig.getTokenId();
            String urlEncodeResult = UrlCodec.encode(domain, tokenId);
            String url = this.resolve4Inet6 ? HttpDnsConfig.getIpv6Url(urlEncodeResult) : HttpDnsConfig.getIpv4Url(urlEncodeResult);
            DnsLog.d("HttpDns[%s](domain:%s) Url:%s", this.getIpVersion(), domain, url);

            long startTime = System.currentTimeMillis();
            // Taken right after startTime, this is almost the full configured timeout. It is
            // recomputed after each attempt.
            int leftTimeout = HttpDnsConfig.getTimeout() - (int) (System.currentTimeMillis() - startTime);
            String content = "";
            // The loop stops at the first non-empty decoded content, even if parsing it gives no
            // usable result.
            while (TextUtils.isEmpty(content) && retryCount < retryCountMax
                    && leftTimeout > 0) {
                retryCount++;
                URLConnection conn;

                // 网络类型超出范围时使用默认网络
                if (networkType < 0 || networkType > 4) {
                    conn = new URL(url).openConnection();
                } else {
                    NetworkHandle networkHandle = NetworkProvider.getNetworkHandle(context, networkType);
                    if (networkHandle != null) {
                        Network network = networkHandle.getNetwork();
                        conn = network != null ? network.openConnection(new URL(url)) : null;
                    } else {
                        // A null connection makes no request but still uses up an attempt, so
                        // without a network the loop spends its attempts at once.
                        conn = null;
                    }
                }

                if (conn != null) {
                    // Connect and read are each bounded by the remaining time separately, so one
                    // attempt can take up to twice leftTimeout.
                    conn.setConnectTimeout(leftTimeout);
                    conn.setReadTimeout(leftTimeout);

                    // Closes the previous attempt's reader before it is replaced.
                    if (reader != null) {
                        reader.close();
                    }
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    // retryCount was already incremented, so it is at least 1 here and every
                    // attempt waits 50 ms before reading.
                    if (retryCount > 0) {
                        Thread.sleep(50);
                    }

                    // Only the first line of the body is used as the encoded answer.
                    String raw = reader.readLine();
                    // An empty body gives null. Mapping it to "" keeps decode working and lets the
                    // loop try again.
                    if (raw == null) {
                        raw = "";
                    }

                    content = UrlCodec.decode(raw, tokenId);
                    result = DnsResponseParser.parse(content, HttpDnsConfig.getDefaultTtl());

                    DnsLog.i("HttpDns[%s](domain:%s), retry:%d/%d, leftTime:%d, rawLen:%d, raw:%s, decContent:%s",
                            this.getIpVersion(), domain, retryCount, retryCountMax, leftTimeout, raw.length(), raw, content);
                }

                // Example: with a 3000 ms timeout and a first attempt taking 1200 ms, the next
                // attempt gets 1800 ms. Once 3000 ms have passed, the loop ends.
                leftTimeout = HttpDnsConfig.getTimeout() - (int) (System.currentTimeMillis() - startTime);
            }

        } catch (Exception e) {
            DnsLog.e(e, "HttpDns[%s](domain:%s) exception", this.getIpVersion(), domain);
            // A failure in any attempt ends all retries and discards whatever result was already
            // parsed.
            result = DnsResult.empty();
        } finally {
            if (reader != null) {
                try {
                    // A failure while closing is ignored so the result is still returned.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

}
