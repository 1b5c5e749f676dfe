/*
 * Tests CustomizedDownloadTask, which wraps a DownloadTask and exposes an IDownloadRunner that a
 * scheduler drives. The Task subclass logs each hook into the shared events list, and the runner
 * callback logs its reports into the same list. One ordered list therefore shows how runner calls
 * and status changes turn into hook calls and callbacks. The second test checks how DownloadLogger
 * maps levels onto android.util.Log, and that a custom IDownloadLogger can replace the default.
 */
package com.tencent.tkd.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.core.IDownloadRunner;
import com.tencent.tkd.downloader.extension.CustomizedDownloadTask;
import com.tencent.tkd.downloader.utils.DownloadLogger;
import com.tencent.tkd.downloader.utils.IDownloadLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomizedDownloadTaskTest {
    /**
     * JUnit builds a fresh test instance for each test method, so every test starts with an empty
     * list.
     */
    final List<String> events = new ArrayList<>();

    class Task extends CustomizedDownloadTask {
        Task() {
            super(new DownloadTask());
        }

        @Override
        public void doRealPause(PauseReason reason) {
            // Logs both the reason passed in and getPauseReason(). "USER USER" shows the reason is
            // already recorded when the hook runs. The expected list puts the runner's "pause
            // USER" report right after this hook sets PAUSE.
            events.add("doRealPause " + reason + " " + getPauseReason());
            setDownloadStatus(DownloadStatus.PAUSE);
        }

        @Override
        public void doRealStart() {
            // getPauseReason() shows NONE here, so starting clears the USER reason left by the
            // earlier pause.
            events.add("doRealStart " + getPauseReason());
        }

        @Override
        protected void onBindToScheduler() {
            events.add("bind");
        }

        @Override
        protected void unBindToScheduler() {
            events.add("unbind");
        }
    }

    @Test
    public void runnerBridgesSchedulerCallsAndStatusChanges() {
        Task task = new Task();
        IDownloadRunner runner = task.getDownloadRunner();
        task.setDownloadStatus(DownloadStatus.COMPLETE);   // no callback yet: nothing reported
        runner.setCallback(new IDownloadRunner.Callback() {
            @Override
            public void onRunnerPause(IDownloadRunner r, DownloadTask t, PauseReason reason) {
                events.add("pause " + reason);
            }

            @Override
            public void onRunnerFailed(IDownloadRunner r, DownloadTask t, String detail) {
                events.add("failed " + detail);
            }

            @Override
            public void onRunnerOk(IDownloadRunner r, DownloadTask t) {
                events.add("ok " + (t == task));
            }
        });
        runner.pause(PauseReason.USER);
        runner.start();
        // The error detail is set before the FAILED status, so the failure report can carry "disk
        // full".
        task.setErrorDetail("disk full");
        task.setDownloadStatus(DownloadStatus.FAILED);
        // DELETE is reported as a pause with reason NONE.
        task.setDownloadStatus(DownloadStatus.DELETE);
        // DOWNLOADING produces no event; the next event comes from COMPLETE.
        task.setDownloadStatus(DownloadStatus.DOWNLOADING);
        task.setDownloadStatus(DownloadStatus.COMPLETE);
        // destroy logs "unbind". The later COMPLETE reaches no callback, although the status is
        // still stored.
        runner.destroy();
        task.setDownloadStatus(DownloadStatus.COMPLETE);
        assertSame(task, runner.getDownloadTask());
        assertEquals(DownloadStatus.COMPLETE, task.getDownloadStatus());
        assertEquals(List.of("bind", "doRealPause USER USER", "pause USER", "doRealStart NONE",
                "failed disk full", "pause NONE", "ok true", "unbind"), events);
    }

    @Test
    public void loggerLevelsAndReplacement() {
        ShadowLog.clear();
        DownloadLogger.info("T", "i");
        DownloadLogger.warn("T", "w");
        DownloadLogger.debug("T", "d");
        // An error logged with a throwable comes out at ERROR level, the fourth entry.
        DownloadLogger.error("T", "e", new RuntimeException());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.DEBUG, logs.get(2).type);
        assertEquals(Log.ERROR, logs.get(3).type);

        List<String> got = new ArrayList<>();
        IDownloadLogger custom = new IDownloadLogger() {
            public void d(String t, String m) { got.add("d" + m); }
            public void e(String t, String m) { got.add("e" + m); }
            public void e(String t, String m, Throwable ex) { got.add("e" + m); }
            public void i(String t, String m) { got.add("i" + m); }
            public void w(String t, String m) { got.add("w" + m); }
            public void w(String t, Throwable ex) { got.add("w"); }
        };
        // The logger is replaced through a static setter, so finally puts back one that forwards
        // to android.util.Log to keep the swap from reaching other tests.
        DownloadLogger.setLogger(custom);
        try {
            DownloadLogger.info("T", "1");
            DownloadLogger.error("T", "2", null);
        } finally {
            DownloadLogger.setLogger(new IDownloadLogger() {
                public void d(String t, String m) { Log.d(t, m); }
                public void e(String t, String m) { Log.e(t, m); }
                public void e(String t, String m, Throwable ex) { Log.e(t, m, ex); }
                public void i(String t, String m) { Log.i(t, m); }
                public void w(String t, String m) { Log.w(t, m); }
                public void w(String t, Throwable ex) { Log.w(t, ex); }
            });
        }
        // The info call and the error call each reach the custom logger exactly once, in order.
        assertEquals(List.of("i1", "e2"), got);
    }
}
