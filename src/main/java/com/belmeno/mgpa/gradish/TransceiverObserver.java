package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class TransceiverObserver implements DataObserver {
    private static final String TAG = Constants.TAG;


    @Override
    public void onData(int i, String str) {
        // Catches Throwable so a proxy failure never reaches the dispatcher. Only a fixed debug
        // message is logged and the exception itself is dropped.
        try {
            TransceiverProxy.getInstance().handleData(i, str);
        } catch (Throwable th) {
            LogUtil.d(TAG, "TransceiverObserver key data run exception.");
        }

    }

    @Override
    public void onFloatData(int i, float[] fArr) {


    }

    @Override
    public void onMapData(HashMap<String, String> hashMap) {
        try {
            TransceiverProxy.getInstance().handleMapData(hashMap);
        } catch (Throwable th) {
            LogUtil.d(TAG, "TransceiverObserver map data run exception.");
        }
    }
}
