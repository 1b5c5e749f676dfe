/*
 * Receives input text: marked while composing, commit once final.
 */
package com.pelronix.embedded;

public interface IPxInputTextListener {
    void OnInputText(String strText, boolean bMarked, boolean bCommit, boolean bVoiceInput);
}
