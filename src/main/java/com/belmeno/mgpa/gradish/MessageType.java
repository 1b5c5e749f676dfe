package com.belmeno.mgpa.gradish;

/**
 * Kinds of JSON message the SDK sends to the game.
 */
public enum MessageType {
    VENDOR,
    PRE_DOWNLOAD_SERVICE,
    RECODE_SCREEN_JSON
}
