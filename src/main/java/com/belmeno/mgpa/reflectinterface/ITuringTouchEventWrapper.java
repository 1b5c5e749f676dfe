/*
 * One hook that takes a listener object and answers a boolean.
 */
package com.belmeno.mgpa.reflectinterface;

public interface ITuringTouchEventWrapper {
    boolean onTuringTouchListener(Object listener);
}
