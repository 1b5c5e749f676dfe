package com.pelronix.embedded;

/**
 * Keyboard asked for by the view that activates input (PxInputSystem.EPxInputKeyBoard_* = 0/1/2).
 */
public enum EPxKeyBoardType {
    EPxInputKeyBoard_Default,
    EPxInputKeyBoard_Number,
    EPxInputKeyBoard_Password
}
