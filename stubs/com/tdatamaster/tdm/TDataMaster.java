// Stand-in for the TDataMaster analytics SDK (com.tdatamaster.tdm.TDataMaster): nothing is sent
// anywhere; each call is logged and kept as a record {method, args...}.
package com.tdatamaster.tdm;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TDataMaster {
    private static final String TAG = "TDataMaster";
    public static final int TDM_REPORT_STANDARD_MODE = 0;

    private static final TDataMaster instance = new TDataMaster();
    private final List<Object[]> records = new CopyOnWriteArrayList<>();

    public static TDataMaster getInstance() {
        return instance;
    }

    /** What this stand-in was given, oldest first: {method name, args...}. */
    public List<Object[]> getRecords() {
        return records;
    }

    private void record(Object... call) {
        Log.i(TAG, Arrays.deepToString(call));
        records.add(call);
    }

    public void initialize() {
        record("initialize");
    }

    public void reportEvent(int mode, String eventName, Map eventInfo) {
        record("reportEvent", mode, eventName, eventInfo);
    }

    public void reportBinary(int mode, String eventName, byte[] data, int length) {
        record("reportBinary", mode, eventName, data, length);
    }
}
