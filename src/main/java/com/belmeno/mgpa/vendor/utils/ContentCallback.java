/*
 * Receives a string value delivered by the game-watch binder.
 */
package com.belmeno.mgpa.vendor.utils;

public interface ContentCallback {
    void onContent(String content);
}
