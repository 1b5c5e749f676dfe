/*
 * Two callbacks: a collected flag answered with a boolean, and an upload result.
 */
package com.belmeno.mgpa.reflectinterface;

public interface ITuringDataCallback {
    boolean onDataCallBack(boolean collected);

    void onUploadResult(Object result);
}
