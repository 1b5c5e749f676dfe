package com.pelronix.embedded;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

/**
 * Hidden target of the soft keyboard. Text typed into it goes to PxInputSystem.OnKeyboardInput:
 * composing text as marked, committed text as commit, after which the box is emptied. Key presses go
 * to PxInputSystem.OnKeyEvent; it is single-line, so Enter is a key only.
 */
public class PxInputEditText extends EditText {
    public PxInputEditText(Context context) {
        super(context);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    return;
                }
                boolean bMarked = BaseInputConnection.getComposingSpanStart(s) >= 0;
                PxInputSystem.OnKeyboardInput(s.toString(), bMarked, !bMarked, false);
                if (!bMarked) {
                    s.clear();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PxInputSystem.OnKeyEvent(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    public void Dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
