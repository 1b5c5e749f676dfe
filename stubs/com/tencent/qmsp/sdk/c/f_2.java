// Stand-in for an obfuscated QMSP SDK entry (com.tencent.qmsp.sdk.c.f_2): w() gives the shared
// instance, t() starts and e() ends it; nothing native runs behind it.
package com.tencent.qmsp.sdk.c;

import android.util.Log;

public class f_2 {
    private static final f_2 instance = new f_2();
    private boolean started;

    public static f_2 w() {
        return instance;
    }

    public void t() {
        started = true;
        Log.i("f_2", "start");
    }

    public void e() {
        started = false;
        Log.i("f_2", "end");
    }
}
