/*
 * Adapts a task whose transfer is carried out by a subclass to the scheduler's runner model. The
 * scheduler gets the TaskRunner from getDownloadRunner and hands it a callback. It then calls
 * start or pause, which record the pause reason and forward to the abstract doRealStart or
 * doRealPause. When the subclass later sets a new status, setDownloadStatus turns it into the
 * matching callback. After destroy clears the callback, status changes only update the task.
 */
package com.tencent.tkd.downloader.extension;

import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.NotProguard;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.core.IDownloadRunner;

@NotProguard
public abstract class CustomizedDownloadTask extends DownloadTask {
    private static final String TAG = "TKD_DOWN::CDownTask";

    /**
     * One runner per task, created with the task. setDownloadStatus casts it back to TaskRunner to
     * read its callback.
     */
    private final IDownloadRunner mRunner = new TaskRunner();

    public abstract void doRealPause(final PauseReason reason);

    public abstract void doRealStart();

    public CustomizedDownloadTask(final DownloadTask task) {
        super(task);
    }

    @Override
    public IDownloadRunner getDownloadRunner() {
        return mRunner;
    }

    @Override
    public void setDownloadStatus(final DownloadStatus status) {
        super.setDownloadStatus(status);

        final IDownloadRunner runner = mRunner;
        // The cast holds because mRunner is only ever assigned a TaskRunner.
        final IDownloadRunner.Callback callback = ((TaskRunner)runner).callback;
        // Before setCallback or after destroy no listener exists, so the status is stored and
        // nobody is told.
        if (null == callback) {
            return;
        }

        // DELETE is reported as a pause with the reason last stored by pause. Statuses other than
        // the four tested here produce no callback.
        if (status == DownloadStatus.PAUSE || status == DownloadStatus.DELETE) {
            callback.onRunnerPause(runner, CustomizedDownloadTask.this, getPauseReason());
        } else if (status == DownloadStatus.FAILED) {
            callback.onRunnerFailed(runner, CustomizedDownloadTask.this, getErrorDetail());
        } else if (status == DownloadStatus.COMPLETE) {
            callback.onRunnerOk(runner, CustomizedDownloadTask.this);
        }
    }

    /**
     * Hook run from setCallback when the scheduler attaches. It does nothing by default.
     */
    protected void onBindToScheduler() {

    }

    protected void unBindToScheduler() {

    }

    final class TaskRunner implements IDownloadRunner {
        private Callback callback;

        @Override
        public final void setCallback(final Callback callback) {
            this.callback = callback;
            onBindToScheduler();
        }

        @Override
        public final void start() {
            setPauseReason(PauseReason.NONE); // 重置暂停的原因. 子类实现无需处理这一步
            doRealStart();
        }

        @Override
        public final void pause(final PauseReason reason) {
            // The reason is stored before doRealPause, so when the subclass sets PAUSE,
            // setDownloadStatus reports this reason through getPauseReason.
            setPauseReason(reason);
            doRealPause(reason);
        }

        @Override
        public final void destroy() {
            callback = null;
            unBindToScheduler();
        }

        @Override
        public final DownloadTask getDownloadTask() {
            return CustomizedDownloadTask.this;
        }
    }

}
