package com.tencent.tmgp.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import app.permission.model.ChannelPlugin;
import app.permission.model.SdkManager;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.gcore.gcloud.plugin.GCloudAppLifecycleObserver;
import com.tencent.tmgp.sdk.channels.msdk.MsdkPlugin;

import org.joor.Reflect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J1 start, J2 lifecycle, J3 native libraries, J4 splash video, J21 crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class NGameAppTest extends ShellTestBase {

    static final List<String> calls = new ArrayList<>();

    /** Named to GCloudAppLifecycle like the SDK observers NGameActivity names. */
    public static class Observer implements GCloudAppLifecycleObserver {
        public void onCreate(Activity a, Bundle b) { calls.add("gcloud.onCreate"); }
        public void onStart() { calls.add("gcloud.onStart"); }
        public void onRestart() { calls.add("gcloud.onRestart"); }
        public void onResume() { calls.add("gcloud.onResume"); }
        public void onPause() { calls.add("gcloud.onPause"); }
        public void onStop() { calls.add("gcloud.onStop"); }
        public void onDestroy() { calls.add("gcloud.onDestroy"); }
        public void onNewIntent(android.content.Intent i) { }
        public void onActivityResult(int r, int c, android.content.Intent d) { }
        public void onRequestPermissionsResult(int r, String[] p, int[] g) { }
    }

    @Test
    public void startCreatesMsdkChannelAndTracksActivities() {
        assertTrue(app instanceof NGameApplication);
        assertTrue(Reflect.on(SdkManager.getInstance()).get("channel") instanceof MsdkPlugin);
        ActivityController<NGameActivity> c = Robolectric.buildActivity(NGameActivity.class).setup();
        assertTrue(SdkManager.getInstance().containsActivity(c.get()));
        assertTrue(SdkManager.getInstance().hasActivityNamed("NGameActivity"));
        c.pause().stop().destroy();
        assertFalse(SdkManager.getInstance().containsActivity(c.get()));

        app.onTerminate();
        NGameActivity later = start();
        assertFalse(SdkManager.getInstance().containsActivity(later));
    }

    @Test
    public void lifecycleGoesToSdkManagerAndGCloud() throws Exception {
        File cfg = new File(app.getExternalFilesDir(""), "lovetest.txt");
        Files.write(cfg.toPath(), "env=test".getBytes(StandardCharsets.UTF_8));
        GCloudAppLifecycle.Instance.addObserverByName(Observer.class.getName());
        calls.clear();
        Reflect.on(SdkManager.getInstance()).set("channel", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ChannelPlugin.class}, (p, m, a) -> calls.add("sdk." + m.getName())));

        ActivityController<NGameActivity> c = Robolectric.buildActivity(NGameActivity.class).setup();
        c.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals("env=test", c.get().readTestConfig());
        assertEquals(List.of("gcloud.onCreate", "sdk.onStart", "gcloud.onStart", "sdk.onResume", "gcloud.onResume",
                "sdk.onPause", "gcloud.onPause", "sdk.onStop", "gcloud.onStop", "sdk.onRestart", "gcloud.onRestart",
                "sdk.onStart", "gcloud.onStart", "sdk.onResume", "gcloud.onResume", "sdk.onPause", "gcloud.onPause",
                "sdk.onStop", "gcloud.onStop", "sdk.onDestroy", "gcloud.onDestroy"), calls);
        WindowManager.LayoutParams lp = c.get().getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        assertTrue((c.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void missingNativeLibrariesAreLoggedAndSkipped() {
        NGameActivity.loadPluginByReflection("no_such_library");
        NGameActivity a = start();
        assertFalse(a.isFinishing());
        assertNotNull(a.getUnityPlayer());
    }

    @Test
    public void splashVideoIsCopiedOncePlayedAndEndedByInit() throws Exception {
        NGameActivity a = start();
        File copy = new File(a.getExternalFilesDir(null), "update/general/video/splash.mp4");
        assertTrue(copy.isFile());
        VideoView v = findVideo(a);
        assertEquals(copy.getPath(), shadowOf(v).getVideoPath());
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertNotNull("replays until init has finished", findVideo(a));
        a.setInitFinished();
        assertNotNull("the playing round ends first", findVideo(a));
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertNull(findVideo(a));

        Files.write(copy.toPath(), "newer".getBytes(StandardCharsets.UTF_8));
        NGameActivity b = start();
        assertEquals("newer", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertNotNull(findVideo(b));
        b.destroyVideoView();
        assertNull(findVideo(b));
    }

    @Test
    public void crashReportingUsesChannelAndClosesOnEmulator() {
        NGameActivity a = start();
        assertTrue(log("CrashReport").contains("initCrashReport appId:YOUR_BUGLY_APP_ID debug:false channel:Android Origin"));
        assertFalse(log("CrashReport").contains("closeBugly"));

        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        try {
            assertTrue(a.isEmulator());
            start();
            assertTrue(log("CrashReport").contains("closeBugly"));
        } finally {
            ShadowSystemProperties.override("ro.kernel.qemu", null);
        }

        a.testJavaCrash();
        assertThrows(NullPointerException.class, () -> shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(200)));
    }

    private static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            sb.append(i.msg).append('\n');
        }
        return sb.toString();
    }

    private static VideoView findVideo(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof VideoView) {
                return (VideoView) content.getChildAt(i);
            }
        }
        return null;
    }
}
