/*
 * Provides two TaskExecutor instances. mainExecutor runs tasks one at a time on a single
 * background HandlerThread and supports delayed scheduling and cancelling. workExecutor runs tasks
 * on a cached thread pool. Each task run through either one is wrapped so that an Exception is
 * logged instead of reaching the thread.
 */
package com.tencent.gcloud.httpdns;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class DnsExecutors {

    public static final TaskExecutor mainExecutor = new MainThreadExecutor();

    public static final TaskExecutor workExecutor = new CachedThreadExecutor();

    /**
     * Only Exception is caught, so Errors still propagate. A null task makes the wrapper do
     * nothing.
     */
    private static Runnable wrapTask(final Runnable task) {
        return new Runnable() {
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }

                } catch (Exception e) {
                    DnsLog.w(e, "Run task in executor failed");
                }
            }
        };
    }

    private static class MainThreadExecutor implements TaskExecutor {
        private Handler handler;
        /**
         * Maps each caller task to the wrapper actually posted. Scheduling the same task again
         * replaces the entry, so cancel then removes only the latest posting.
         */
        private Map<Runnable, Runnable> pendingTasks = new ConcurrentHashMap<>();

        MainThreadExecutor() {
            // A single looper thread means all tasks run one after another in posting order.
            HandlerThread thread = new HandlerThread("httpdns-main");
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }

        @Override
        public void schedule(Runnable task, long delayMillis) {
            // Null tasks and negative delays are ignored without any notice.
            if (task != null && 0 <= delayMillis) {
                final Runnable wrapped = wrapTask(task);
                Runnable rtask = new Runnable() {
                    public void run() {
                        // The two-argument remove keeps an entry that a newer scheduling of the
                        // same task has put in place.
                        pendingTasks.remove(task, this);
                        wrapped.run();
                    }
                };
                // Keyed by the caller's task because only the wrapper is posted; cancel needs this
                // entry to find what to remove. The entry goes when the task runs or is cancelled.
                pendingTasks.put(task, rtask);
                handler.postDelayed(rtask, delayMillis);
            }
        }

        @Override
        public void execute(Runnable task) {
            if (task != null) {
                // Tasks from execute are not recorded in pendingTasks, so cancel cannot remove
                // them.
                handler.post(wrapTask(task));
            }
        }

        @Override
        public void cancel(Runnable task) {
            if (task != null) {
                Runnable rtask = pendingTasks.remove(task);
                if (rtask != null) {
                    handler.removeCallbacks(rtask);
                }
            }
        }
    }

    private static class CachedThreadExecutor implements TaskExecutor {
        private Executor pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(0);

            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "httpdns-work-" + counter.getAndIncrement());
                // New threads take their daemon flag from the creating thread, so this forces
                // every worker to be non-daemon.
                if (t.isDaemon()) {
                    t.setDaemon(false);
                }
                return t;
            }
        });

        @Override
        public void schedule(Runnable task, long delayMillis) {

        }

        @Override
        public void execute(Runnable task) {
            if (task != null) {
                pool.execute(wrapTask(task));
            }
        }

        @Override
        public void cancel(Runnable task) {

        }
    }
}
