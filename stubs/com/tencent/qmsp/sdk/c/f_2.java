// Stand-in for an obfuscated class of the QMSP security SDK (com.tencent.qmsp.sdk.c.f_2): w() gives
// its instance, t() starts and e() ends its service. The SDK's service is not here: both do nothing.
package com.tencent.qmsp.sdk.c;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    public static f_2 w() {
        return INSTANCE;
    }

    public void t() {
    }

    public void e() {
    }
}
