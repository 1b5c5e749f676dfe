package com.pelronix.embedded;

/**
 * The game's own text input: shows its input UI and sends the text back through the listener.
 */
public interface IPxInputDelegate {
    boolean OnActivateInput(EPxKeyBoardType eKeyBoardType, String strTextStart, String strExtraData, IPxInputTextListener iPxInputTextListener);

    boolean OnDeactivateInput();
}
