package com.pelronix.embedded.SubView;

/**
 * Drawing capabilities the engine may ask about (PxCanvasMgr.CheckSupport answers false for all).
 */
public enum EPxDrawCapabilitySupportType {
    EPxDrawCapabilityNone
}
