/*
 * Tests the two executors in DnsExecutors. mainExecutor runs tasks one after another on the
 * "httpdns-main" looper and supports delayed scheduling and cancellation. workExecutor runs tasks
 * on real threads named "httpdns-work-". mainExecutor tasks run only when the test drives the
 * looper through ShadowLooper, whereas workExecutor tasks run on their own, so that test waits on
 * a latch. A task that throws is expected to be logged as a warning under tag "HttpDns" rather
 * than stopping the executor.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DnsExecutorsTest {

    /**
     * Always throws, to show that an exception inside one task does not stop later tasks.
     */
    private static Runnable failing() {
        return new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        };
    }

    /**
     * Looks for a WARN entry under "HttpDns" whose message contains the exception text and that
     * carries no Throwable, meaning the failure is logged as text only.
     */
    private static boolean failureLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDns")) {
            if (item.type == Log.WARN && item.throwable == null && item.msg.contains("boom")) {
                return true;
            }
        }
        return false;
    }

    // F18: tasks run in order on httpdns-main; a throwing task is logged and the next still runs
    @Test
    public void mainExecutorRunsInOrderAndSurvivesThrowingTask() {
        final List<String> ran = new ArrayList<>();
        for (final String name : new String[]{"1", "2"}) {
            DnsExecutors.mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Recording the thread name proves the tasks ran on "httpdns-main" and not on
                    // the caller's thread.
                    ran.add(name + "@" + Thread.currentThread().getName());
                }
            });
        }
        DnsExecutors.mainExecutor.execute(failing());
        DnsExecutors.mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ran.add("3");
            }
        });
        // Nothing has run before the looper is drained here. The throwing task sits between "2"
        // and "3", yet "3" still appears in the list.
        shadowOf(DnsCacheTest.dnsLooper()).idle();
        assertEquals(Arrays.asList("1@httpdns-main", "2@httpdns-main", "3"), ran);
        assertTrue(failureLogged());
    }

    @Test
    public void cancelledScheduledTaskDoesNotRun() {
        final List<String> ran = new ArrayList<>();
        Runnable a = new Runnable() {
            @Override
            public void run() {
                ran.add("a");
            }
        };
        Runnable b = new Runnable() {
            @Override
            public void run() {
                ran.add("b");
            }
        };
        // b is scheduled twice at 100 ms and once with -1. The checks below show it runs exactly
        // once, and that the negative delay neither runs it early nor removes its pending run.
        DnsExecutors.mainExecutor.schedule(a, 100);
        DnsExecutors.mainExecutor.schedule(b, 100);
        DnsExecutors.mainExecutor.schedule(b, -1);
        // Cancelling a before it is due means it never runs.
        DnsExecutors.mainExecutor.cancel(a);
        ShadowLooper dns = shadowOf(DnsCacheTest.dnsLooper());
        // At 99 ms nothing is due. One more millisecond reaches 100 ms, and only b fires.
        dns.idleFor(Duration.ofMillis(99));
        assertTrue(ran.isEmpty());
        dns.idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("b"), ran);
    }

    @Test
    public void workExecutorUsesNamedNonDaemonThreads() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] seen = new String[1];
        final boolean[] daemon = new boolean[1];
        // The throwing task goes first, so the check also shows a later task still gets a thread
        // after a failure.
        DnsExecutors.workExecutor.execute(failing());
        DnsExecutors.workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                seen[0] = Thread.currentThread().getName();
                daemon[0] = Thread.currentThread().isDaemon();
                done.countDown();
            }
        });
        // The work threads are real, so the test waits with a bound: 5 seconds without the
        // countdown fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(seen[0], seen[0].startsWith("httpdns-work-"));
        assertFalse(daemon[0]);
    }
}
