package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

public class MSDKPolicyResourceUtil {

    /**
     * The layout's id in the app's package, 0 when missing.
     */
    public static int getLayoutId(Context context, String name) {
        return ResUtils.getLayoutId(context, name);
    }
}
