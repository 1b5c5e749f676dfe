/*
 * Forwards single-key and map data events to the TransceiverProxy singleton. Anything thrown is
 * caught and logged only as a debug line, so a failing handler does not reach the caller; float
 * data is dropped.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class TransceiverObserver implements DataObserver {
    private static final String TAG = Constants.TAG;


    @Override
    public void onData(int key, String value) {
        try {
            TransceiverProxy.getInstance().handleData(key, value);
        } catch (Throwable th) {
            LogUtil.d(TAG, "TransceiverObserver key data run exception.");
        }

    }

    @Override
    public void onFloatData(int key, float[] values) {


    }

    @Override
    public void onMapData(HashMap<String, String> data) {
        try {
            TransceiverProxy.getInstance().handleMapData(data);
        } catch (Throwable th) {
            LogUtil.d(TAG, "TransceiverObserver map data run exception.");
        }
    }
}
