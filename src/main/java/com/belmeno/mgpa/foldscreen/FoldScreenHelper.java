/*
 * Tracks whether the screen is flat, half folded or folded, and reports each change to one
 * registered listener. Activities feed it from their lifecycle. onActivityStart picks one source
 * in a fixed order: isXiaomi() first, then HuaweiFoldDetector support, otherwise a Jetpack
 * WindowInfoTracker listener that onActivityStop removes. onActivityConfigurationChange re-reads
 * only the isXiaomi() source. Every source ends in notifyFoldChange, which stores the value in
 * mFoldStatus and calls the listener only when it differs. init supplies the application context
 * that FoldDeviceDetector and SamsungFoldDetector read.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.impl.FoldDeviceDetector;
import com.belmeno.mgpa.foldscreen.impl.HuaweiFoldDetector;
import com.belmeno.mgpa.foldscreen.impl.XiaomiFoldDetector;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class FoldScreenHelper {

    private static final String TAG = "MGPA-FoldScreenHelper";

    public static final int UNKNOWN = -1;

    // 完全展开
    public static final int STATUS_FLAT = 0;

    // 半折叠
    public static final int STATUS_HALF_FOLD = 1;

    // 折叠
    public static final int STATUS_FOLD = 2;

    /**
     * Stays UNKNOWN until the first notifyFoldChange with another value, so getFoldStatus can
     * return UNKNOWN before any source has reported.
     */
    private int mFoldStatus = UNKNOWN;

    private Context mAppContext = null;

    /**
     * Holds each started activity's adapter until onActivityStop removes it. Entries exist only
     * for the WindowInfoTracker branch of onActivityStart.
     */
    private final HashMap<Activity, WindowInfoTrackerCallbackAdapter> windowInfoTrackers = new HashMap<>();

    /**
     * One callback instance serves every activity, so onActivityStop must remove it through the
     * adapter stored for that particular activity.
     */
    private final LayoutStateChangeCallback layoutStateChangeCallback = new LayoutStateChangeCallback();

    private final MainThreadExecutor mExecutor = new MainThreadExecutor();

    /**
     * Static and single: each registerFoldChangeListener call replaces the previous listener. With
     * null, status changes are still stored in mFoldStatus but nobody is told.
     */
    private static OnFoldChangeNotifier mListener;

    public static final FoldScreenHelper INSTANCE = new FoldScreenHelper();

    private FoldScreenHelper() {
    }

    public static FoldScreenHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 根据当前的样式，更新状态，并通知监听器
     */
    private void notifyFoldChange(int foldStatus) {
        // 校验
        if (foldStatus == mFoldStatus) {
            return;
        }

        // Example: FLAT reported twice gives one listener call. FLAT then HALF_FOLD gives two
        // calls, and the listener sees 0 then 1.
        mFoldStatus = foldStatus;

        if (mListener != null) {
            mListener.onFoldChange(mFoldStatus);
        }
    }

    /**
     * init 之后才能获取到
     */
    public Context getAppContext() {
        return mAppContext;
    }

    public int getFoldStatus() {
        return mFoldStatus;
    }

    public void init(Context appContext) {
        if (appContext != null) {
            // Keeps the application context rather than the activity, so no stopped Activity is
            // held here. A null argument leaves the earlier value in place.
            mAppContext = appContext.getApplicationContext();
        }
    }

    /**
     * 是否为折叠屏设备
     */
    public boolean isFoldDevice() {
        return FoldDeviceDetector.isFoldDevice();
    }

    /**
     * Activity 配置变更，在 onConfigurationChanged 中调用
     */
    public void onActivityConfigurationChange(Activity activity, Configuration newConfig) {
        // Only the isXiaomi() branch refreshes here. The other sources update only through
        // onActivityStart or the layout listener.
        if (XiaomiFoldDetector.isXiaomi()) {
            notifyFoldChange(XiaomiFoldDetector.getDevicePosture(activity));
        }
    }

    /**
     * Activity Start 的时候调用，在 onStart 中调用
     */
    public void onActivityStart(Activity activity) {
        // Catches Throwable, not just Exception, so errors in any branch, such as a class that
        // cannot be loaded, are printed and the stored status is left as it was.
        try {
            if (XiaomiFoldDetector.isXiaomi()) {
                notifyFoldChange(XiaomiFoldDetector.getDevicePosture(activity));
            } else if (HuaweiFoldDetector.isHuaweiFoldSupported()) {
                notifyFoldChange(HuaweiFoldDetector.getHuaweiFoldStatus(activity));
            } else {
                // A new adapter is built on every start and kept for its activity, so that
                // onActivityStop removes the callback from that activity's adapter.
                WindowInfoTrackerCallbackAdapter windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.Companion.getOrCreate(activity));
                windowInfoTracker.addWindowLayoutInfoListener(
                        activity, mExecutor, layoutStateChangeCallback
                );
                windowInfoTrackers.put(activity, windowInfoTracker);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Activity Stop 的时候调用，在 onStop 中调用
     */
    public void onActivityStop(Activity activity) {
        // For an activity started under the other two branches, or never started, remove returns
        // null and nothing happens.
        WindowInfoTrackerCallbackAdapter windowInfoTracker = windowInfoTrackers.remove(activity);
        if (windowInfoTracker != null) {
            windowInfoTracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
        }
    }

    /**
     * 折叠状态变更监听
     */
    public void registerFoldChangeListener(OnFoldChangeNotifier listener) {
        mListener = listener;
    }

    /**
     * Given to the layout listener, so in that branch handleLayoutInfo and the listener call run
     * on the main thread.
     */
    public static class MainThreadExecutor implements Executor {
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }

    public class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {

        @Override
        public void accept(WindowLayoutInfo windowLayoutInfo) {
            handleLayoutInfo(windowLayoutInfo);
        }

        public void handleLayoutInfo(WindowLayoutInfo layoutInfo) {
            try {
                List<DisplayFeature> displayFeatures = layoutInfo.getDisplayFeatures();
                // Starts from the stored status. A feature that is not a FoldingFeature, or a
                // state other than FLAT or HALF_OPENED, keeps the current value, and
                // notifyFoldChange then does nothing.
                int foldStatus = mFoldStatus;
                if (displayFeatures.isEmpty()) {
                    // 无折叠特性支持的设备，按照折叠屏处理
                    foldStatus = STATUS_FOLD;
                } else {
                    // Only the first display feature is read, and it is matched by the string form
                    // of its FoldingFeature.State. Example: a state that prints as HALF_OPENED
                    // yields STATUS_HALF_FOLD (1).
                    DisplayFeature displayFeature = displayFeatures.get(0);
                    if (displayFeature instanceof FoldingFeature) {
                        FoldingFeature foldingFeature = (FoldingFeature) displayFeature;
                        String state = foldingFeature.getState().toString();
                        if ("FLAT".equals(state)) {
                            foldStatus = STATUS_FLAT;
                        } else if ("HALF_OPENED".equals(state)) {
                            foldStatus = STATUS_HALF_FOLD;
                        }
                    }
                }
                notifyFoldChange(foldStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
