/*
 * Callback that receives debug text messages.
 */
package com.belmeno.mgpa.gradish;

public interface DebugListener {
    void debug(String msg);
}
