/*
 * Tests the shared popup dialog fragment with a recording fake layout. It checks how the dialog
 * window is set up from the host activity, that the fragment holds one layout at a time, and that
 * host pause and dismissal reach the layout. getInstance returns the same instance until dismissal
 * and a different one afterwards, which is why the statics are reset before each test. The show
 * helper loads the layout, shows the fragment and idles the main looper, so the fragment
 * transaction and dialog creation finish before any assertion.
 */
package com.syrotro.gcloud.msdk.popup.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.PopupTests;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MSDKDialogFragmentTest {

    /** Records the lifecycle calls it gets. */
    static class FakeLayout implements IMSDKDialogLayout {
        /**
         * Each lifecycle call appends its name and a space, so the expected order compares as one
         * string, such as "pause destroy ".
         */
        final StringBuilder calls = new StringBuilder();
        final TextView view;

        FakeLayout(Context context) {
            view = new TextView(context);
        }

        @Override public View getLayout() { return view; }

        @Override public void removeFromParent() {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override public void onDestroy() { calls.append("destroy "); }

        @Override public void onPause() { calls.append("pause "); }

        @Override public void onResume() { calls.append("resume "); }
    }

    @Before
    public void setUp() throws Exception {
        PopupTests.reset();
    }

    private MSDKDialogFragment show(Activity activity, IMSDKDialogLayout layout) {
        MSDKDialogFragment fragment = MSDKDialogFragment.getInstance();
        fragment.loadLayout(layout);
        fragment.show(activity.getFragmentManager(), "t");
        // Fragment commits run on the main looper; idling it makes the dialog exist when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** J16: full screen, non-cancelable, the layout inside, the host's full-screen flag mirrored. */
    @Test
    public void showsLayoutFullScreenLikeTheHost() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        Activity activity = c.get();
        // The flag is set before start and resume, so the host window is already full screen when
        // the dialog mirrors it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        c.start().resume().visible();
        FakeLayout layout = new FakeLayout(activity);
        MSDKDialogFragment fragment = show(activity, layout);

        assertSame(fragment, MSDKDialogFragment.getInstance());
        Window window = fragment.getDialog().getWindow();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getAttributes().height);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // FLAG_NOT_FOCUSABLE must be absent, so the dialog window can take focus.
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The animation style is looked up by name through ResUtils, and the next line rules out a
        // zero id, so the style must exist.
        assertEquals(ResUtils.getStyleId(activity, "MSDKPopupDialogWindowAnim"), window.getAttributes().windowAnimations);
        assertTrue(window.getAttributes().windowAnimations != 0);
        assertTrue(!fragment.isCancelable());
        assertTrue(fragment.getView() instanceof RelativeLayout);
        // The layout's view sits directly inside the fragment's RelativeLayout root.
        assertSame(fragment.getView(), layout.view.getParent());
        // At this point only resume has reached the layout.
        assertEquals("resume ", layout.calls.toString());

        // a second layout replaces the first in the same dialog
        FakeLayout next = new FakeLayout(activity);
        fragment.loadLayout(next);
        assertSame(fragment.getView(), next.view.getParent());
        // A single child remains: the first layout's view was replaced, not kept beside the new
        // one.
        assertEquals(1, ((ViewGroup) fragment.getView()).getChildCount());

        // Pausing the host activity reaches the current layout.
        c.pause();
        assertEquals("pause ", next.calls.toString());
        fragment.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal destroys the layout and releases the shared instance, so getInstance then
        // returns a different fragment.
        assertEquals("pause destroy ", next.calls.toString());
        assertNotSame(fragment, MSDKDialogFragment.getInstance());
    }

    /** A host with system bars gets a dialog with them too; show works again after dismiss. */
    @Test
    public void notFullScreenHostAndShowAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKDialogFragment fragment = show(activity, new FakeLayout(activity));
        Window window = fragment.getDialog().getWindow();
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Showing an already shown fragment under another tag adds nothing: no fragment is found
        // under "again".
        fragment.show(activity.getFragmentManager(), "again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("again"));
        fragment.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismissal a fresh show works and its dialog is showing.
        MSDKDialogFragment second = show(activity, new FakeLayout(activity));
        assertTrue(second.getDialog().isShowing());
    }
}
