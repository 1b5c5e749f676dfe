/*
 * Caches DNS results in two concurrent maps, one for IPv4 and one for IPv6, keyed by domain joined
 * with extra. put stores a valid result and schedules an expiry task on the main executor after
 * three quarters of the result's TTL. The expiry task removes the entry only if it still holds
 * that same result, so a newer put for the key is kept. In the shown code pendingTasks is read and
 * changed only inside tasks run on the main executor's single thread, which lets clear cancel
 * every scheduled expiry without locking.
 */
package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DNS结果缓存。线程安全
 *
 */
public final class DnsCache {

    /**
     * 缓存Ipv4地址
     */
    private static final Map<String, DnsResult> ipv4Cache = new ConcurrentHashMap<>();

    /**
     * 缓存Ipv6地址
     */
    private static final Map<String, DnsResult> ipv6Cache = new ConcurrentHashMap<>();

    /**
     * 待定任务
     */
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * ttl转换为过期时间计算公式的系数
     */
    private static final double EXPIRED_TIME_COEFF = 0.75;

    /**
     * 缓存过期任务
     */
    private static class CacheExpiryTask implements Runnable {
        private final String domain;
        private final String extra;
        private final boolean isInet6;
        private final DnsResult result;

        public CacheExpiryTask(String domain, String extra, DnsResult result) {
            this(domain, extra, false, result);
        }

        public CacheExpiryTask(String domain, String extra, boolean isInet6, DnsResult result) {
            this.domain = domain;
            this.extra = extra;
            this.isInet6 = isInet6;
            this.result = result;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(domain)) {
                if (isInet6) {
                    DnsLog.d("Remove cache of %s(Inet6) which is expired.", cacheKey(domain, this.extra));
                    // The two-argument remove deletes only while the key still maps to this exact
                    // result, so a fresh result put later under the same key outlives this older
                    // timer.
                    ipv6Cache.remove(cacheKey(domain, this.extra), result);
                } else {
                    DnsLog.d("Remove cache of %s which is expired.", cacheKey(domain, this.extra));
                    ipv4Cache.remove(cacheKey(domain, this.extra), result);
                }
            }

            // Drops the finished task from the list so it does not grow; this runs on the main
            // executor thread, like the add in put.
            pendingTasks.remove(this);
        }
    }

    /**
     * ttl转换为过期时间
     *
     * @param ttl dns解析ttl
     * @return 缓存过期时间
     */
    private static long toExpireMillis(long ttl) {
        // Example: a ttl of 600 seconds gives 600 * 0.75 * 1000 = 450000 ms, so an entry expires
        // at three quarters of its TTL.
        return (long) (ttl * EXPIRED_TIME_COEFF * 1000.0);
    }

    /**
     * 获取ipv4缓存
     *
     * @param domain 域名
     * @param extra    额外数据
     * @return 解析结果
     */
    public static DnsResult getIpv4(String domain, String extra) {
        return ipv4Cache.get(cacheKey(domain, extra));
    }

    /**
     * 获取ipv6缓存
     *
     * @param domain 域名
     * @param extra    额外数据
     * @return 解析结果
     */
    public static DnsResult getIpv6(String domain, String extra) {
        return ipv6Cache.get(cacheKey(domain, extra));
    }

    /**
     * 缓存的key
     *
     * @param domain 域名
     * @param extra    额外数据
     * @return 缓存key
     */
    private static String cacheKey(String domain, String extra) {
        // Example: "example.com" with a null extra gives "example.com_null". The same domain with
        // different extras is cached separately.
        return domain + "_" + extra;
    }

    /**
     * 清除
     */
    public static void clear() {
        DnsLog.d("Cache clean.");
        ipv4Cache.clear();
        ipv6Cache.clear();
        // The maps are emptied at once, but cancelling is posted to the main executor so
        // pendingTasks is only touched on that thread.
        DnsExecutors.mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Runnable t : pendingTasks) {
                    // cancel finds the posted wrapper by this task. Tasks that already ran have
                    // removed themselves, so only timers still waiting are cancelled.
                    DnsExecutors.mainExecutor.cancel(t);
                }
                pendingTasks.clear();
            }
        });
    }

    /**
     * 缓存
     *
     * @param domain 域名
     * @param extra    扩展数据
     * @param result 解析结果
     */
    public static boolean put(final String domain, final String extra, DnsResult result) {
        // A null or empty domain or an invalid result is not cached, and false tells the caller
        // so.
        if (TextUtils.isEmpty(domain) || !DnsResult.isValid(result)) {
            return false;
        }

        CacheExpiryTask expiryTask;
        if (result.isInet6()) {
            DnsLog.d("Cache for %s(Inet6).", cacheKey(domain, extra));
            ipv6Cache.put(cacheKey(domain, extra), result);

            expiryTask = new CacheExpiryTask(domain, extra, true, result);
        } else {
            DnsLog.d("Cache for %s.", cacheKey(domain, extra));
            ipv4Cache.put(cacheKey(domain, extra), result);

            expiryTask = new CacheExpiryTask(domain, extra, result);
        }

        // The add is posted before the expiry is scheduled, so even with a zero delay it runs
        // first on the handler thread and the expiry's remove finds the task.
        DnsExecutors.mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pendingTasks.add(expiryTask);
            }
        });

        // A negative TTL gives a negative delay, which schedule ignores, so no expiry task runs
        // for that entry.
        long timeoutMills = toExpireMillis(result.getTtl());
        DnsExecutors.mainExecutor.schedule(expiryTask, timeoutMills);

        return true;
    }
}
