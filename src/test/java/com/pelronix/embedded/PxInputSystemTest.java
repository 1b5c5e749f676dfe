/*
 * Drives the input system inside a Robolectric activity. StartUp and then Init add a hidden
 * PxInputEditText to the content view. Activating input for a view id shows the soft keyboard and
 * forwards typed text and key events as the calls that PxEmbedMgrTest.nativeCalls() returns;
 * deactivating hides the keyboard and stops that forwarding. The second test installs a delegate
 * that takes over activation and deactivation. tearDown undoes both paths, so each test starts
 * with no delegate, no active view and no running manager.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PxInputSystemTest {
    private Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Cleared before the deactivation below, so that call cannot reach a delegate a test left
        // installed.
        PxInputSystem.SetInputDelegate(null);
        PxInputSystem.OnDeactivateInput(0);
        // Guarded because the first test already shuts the manager down itself.
        if (PxEmbedMgr.IsStartUp()) {
            PxEmbedMgr.ShutDown();
        }
        PxEmbedMgrTest.idle();
    }

    /**
     * Looks only at direct children of the content view and keeps those that are PxInputEditText.
     */
    private List<PxInputEditText> editTexts() {
        List<PxInputEditText> found = new ArrayList<>();
        ViewGroup content = act.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PxInputEditText) {
                found.add((PxInputEditText) content.getChildAt(i));
            }
        }
        return found;
    }

    // F9
    @Test
    public void typedTextAndKeysReachTheActiveViewThroughTheHiddenEditText() {
        PxEmbedMgr.StartUp(act, 20);
        PxInputSystem.Init(act);
        assertEquals(1, editTexts().size());
        PxInputEditText edit = editTexts().get(0);
        // The hidden field is expected to be exactly 2 by 2 pixels.
        assertEquals(2, edit.getLayoutParams().width);
        assertEquals(2, edit.getLayoutParams().height);

        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(PxInputSystem.OnActivateInput(5, EPxKeyBoardType.EPxInputKeyBoard_Default, "", ""));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Text set on the field is forwarded and then cleared at once, so the field reads empty
        // right after.
        edit.setText("a");
        assertEquals("", edit.getText().toString());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        PxInputSystem.OnKeyboardInput("b", true, false, false);
        // Each entry is "ViewKeyBoardInput <view id> <text> <three flags>" or "ViewKeyEvent <view
        // id> <key code>". The typed "a" arrives as false true false, OnKeyboardInput passes its
        // own flags through unchanged, and Enter arrives as key code 66.
        assertEquals(List.of("ViewKeyBoardInput 5 a false true false", "ViewKeyEvent 5 66",
                "ViewKeyBoardInput 5 b true false false"), PxEmbedMgrTest.nativeCalls());

        assertTrue(PxInputSystem.OnDeactivateInput(5));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Once view 5 is deactivated, neither typing nor OnKeyEvent adds a call, so the count
        // stays at 3.
        edit.setText("c");
        PxInputSystem.OnKeyEvent(66);
        assertEquals(3, PxEmbedMgrTest.nativeCalls().size());

        // The looper has to run after ShutDown before the hidden field is gone.
        PxEmbedMgr.ShutDown();
        PxEmbedMgrTest.idle();
        assertEquals(0, editTexts().size());
    }

    @Test
    public void theGamesDelegateTakesOverTheKeyboard() {
        PxEmbedMgr.StartUp(act, 20);
        List<String> seen = new ArrayList<>();
        PxInputSystem.SetInputDelegate(new IPxInputDelegate() {
            @Override
            public boolean OnActivateInput(EPxKeyBoardType type, String text, String extra, IPxInputTextListener listener) {
                seen.add(type + " " + text + " " + extra);
                // Text the delegate reports through the listener is forwarded to the view that
                // asked for input, view 7.
                listener.OnInputText("34", false, true, false);
                return true;
            }

            @Override
            public boolean OnDeactivateInput() {
                seen.add("deactivate");
                // This false is what OnDeactivateInput(7) returns below.
                return false;
            }
        });
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(PxInputSystem.OnActivateInput(7, EPxKeyBoardType.EPxInputKeyBoard_Number, "12", "x"));
        // The delegate handled activation, so the system soft keyboard stays hidden.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(PxInputSystem.OnDeactivateInput(7));
        assertEquals(List.of("EPxInputKeyBoard_Number 12 x", "deactivate"), seen);
        assertEquals(List.of("ViewKeyBoardInput 7 34 false true false"), PxEmbedMgrTest.nativeCalls());
    }
}
