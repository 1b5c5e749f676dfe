// Stand-in for the Midas pay SDK's log (com.tencent.midas.comm.APLog): writes to android.util.Log.
package com.tencent.midas.comm;

import android.util.Log;

public class APLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
