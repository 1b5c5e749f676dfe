/*
 * Routes soft-keyboard input between Android and native views. OnActivateInput remembers the given
 * view id. Then either a host delegate or the default edit text added by Init opens the keyboard.
 * Typed text and key codes are forwarded to the native side for that id until OnDeactivateInput
 * resets it to 0. PxEmbedMgr calls Init after a successful StartUp and UnInit after a successful
 * ShutDown.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxInputSystem{

    public final static int EPxInputKeyBoard_Default  = 0;
    public final static int EPxInputKeyBoard_Number = 1;
    public final static int EPxInputKeyBoard_Password  = 2;



    private static IPxInputDelegate gIPxInputDelegate = null;
    private static PxInputEditText gInputEditText = null;

    /**
     * Id of the view receiving input; 0 means none, and input is dropped while the id is 0 or
     * less.
     */
    private static int gIntCurrentViewId = 0;

    public static void Init(Context context)
    {
        try {
            // Adds the edit text only once, as a 2x2 view at the bottom of the content, and later
            // calls keep the first one. The context must be an Activity; failures are printed, not
            // thrown.
            if(null==gInputEditText)
            {
                gInputEditText = new PxInputEditText(context);
                FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(  2,2);
                layoutParams.gravity =  Gravity.BOTTOM ;
                Activity act = (Activity)context;
                act.addContentView(gInputEditText, layoutParams);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void UnInit(Context context)
    {
        // The view is captured before the field is cleared, so the main-looper disposal acts on it
        // even if Init has already created a replacement.
        final PxInputEditText tempInputEditText = gInputEditText;
        Handler mainHandler = new Handler(Looper.getMainLooper()); //must UI ui thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(null!= tempInputEditText)
                    {
                        tempInputEditText.Dispose();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }});
        gInputEditText = null;
    }

    private static boolean DefaultActivateInput(EPxKeyBoardType eKeyBoardType, String strtext, String strExtraData)
    {
        boolean bOpenSuccess = false;
        try {
            if(null!=gInputEditText)
            {
                gInputEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) (PxEmbedMgr.GetMainContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                if(null!=imm)
                {
                    // Returns whether the system accepted the implicit show request.
                    bOpenSuccess = imm.showSoftInput(gInputEditText,InputMethodManager.SHOW_IMPLICIT ); //open KeyBoard
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  bOpenSuccess;
    }

    private static boolean DefaultDeactivateInput()
    {
        boolean bCloseSuccess = false;
        try {
            if(null!=gInputEditText)
            {
                InputMethodManager imm = (InputMethodManager) (PxEmbedMgr.GetMainContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                if(null!=imm)
                {
                    // With HIDE_IMPLICIT_ONLY the keyboard is hidden only if it was not shown
                    // explicitly.
                    bCloseSuccess = imm.hideSoftInputFromWindow(gInputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY); //hide Keyboard
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  bCloseSuccess;
    }


    public static boolean OnActivateInput(int intCurrentViewId, EPxKeyBoardType eKeyBoardType, String strTextStart, String strExtraData)
    {
        boolean bOpenSuccess = false;
        try {
            // The id is stored before the keyboard opens, so text the delegate sends through this
            // listener reaches this view via OnKeyboardInput. A delegate, when set, replaces the
            // default edit text.
            gIntCurrentViewId = intCurrentViewId;
            if (null!= gIPxInputDelegate)
            {
                bOpenSuccess = gIPxInputDelegate.OnActivateInput(eKeyBoardType, strTextStart, strExtraData, new IPxInputTextListener() {
                    @Override
                    public void OnInputText(String strText, boolean bMarked, boolean bCommit, boolean bVoiceInput)
                    {
                        OnKeyboardInput(strText,bMarked,bCommit,bVoiceInput);
                    }
                });
            }
            else
            {
                bOpenSuccess = DefaultActivateInput( eKeyBoardType, strTextStart, strExtraData);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  bOpenSuccess;
    }

    public static boolean OnDeactivateInput(int intCurrentViewId)
    {
        boolean bCloseSuccess = true;
        try {
            // Cleared first so that later input is dropped. The delegate's answer is returned,
            // while the default path always reports true.
            gIntCurrentViewId = 0;
            if(null!= gIPxInputDelegate)
            {
                bCloseSuccess = gIPxInputDelegate.OnDeactivateInput();
            }
            else
            {
                DefaultDeactivateInput();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  bCloseSuccess;
    }

    public static void OnKeyboardInput(String strValue, boolean bIsMarked, boolean bCommit, boolean bVoiceInput)
    {
        try {
            // Forwarded only while an input view is active.
            if (gIntCurrentViewId > 0)
            {
                PxEmbedNative.ViewKeyBoardInput(gIntCurrentViewId, strValue,bIsMarked,bCommit,bVoiceInput);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void OnKeyEvent(int nKeyCode)
    {
        try {
            if (gIntCurrentViewId > 0) {
                PxEmbedNative.ViewKeyEvent(gIntCurrentViewId, nKeyCode);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
}

    public static void SetInputDelegate(IPxInputDelegate iPxInputDelegate)
    {
        // Passing null returns to the default edit-text keyboard.
        gIPxInputDelegate = iPxInputDelegate;
    }

}
