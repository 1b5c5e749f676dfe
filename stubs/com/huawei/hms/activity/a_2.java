// Stand-in for an obfuscated HMS helper (com.huawei.hms.activity.a_2): sets the window's display
// cutout mode (1 = short edges) on the layout parameters.
package com.huawei.hms.activity;

import android.view.WindowManager;

public class a_2 {
    public static void a(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
