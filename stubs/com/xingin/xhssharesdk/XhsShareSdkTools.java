// Stand-in for the Xiaohongshu share SDK tools (com.xingin.xhssharesdk.XhsShareSdkTools). There is
// no Xiaohongshu app here: not installed, so notes cannot be shared, unless a test calls
// XhsShareSdk.setAppInstalled(true).
package com.xingin.xhssharesdk;

import android.content.Context;

import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;

public class XhsShareSdkTools {
    public static boolean isXhsInstalled(Context context) {
        return XhsShareSdk.isAppInstalled();
    }

    public static VersionCheckResult isSupportShareNote(Context context) {
        VersionCheckResult result = new VersionCheckResult();
        if (!XhsShareSdk.isAppInstalled()) {
            result.checkResultCode = 1;
            result.errorMessage = "app not installed";
        }
        return result;
    }
}
