/*
 * Callback of PxCanvasFont.LoadFont; a local load reports true once the family's fonts got the
 * typeface.
 */
package com.pelronix.embedded.SubView;

public interface IPxRegisterFontListener {
    void OnRegisterCall(boolean bSuccess);
}
