package com.syrotro.gcloud.msdk.pelronix.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * Told once when the MSDK init completes (see MSDKPlatform.setMSDKInitObserver).
 */
public interface MSDKInitObserver {
    void onInitCompleteNotify(MSDKRet ret);
}
