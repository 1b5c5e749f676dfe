package com.syrotro.gcloud.msdk.core.policy;

import com.syrotro.gcloud.msdk.core.popup.MSDKPopupCallbackProxy;

/**
 * The policy popup's answer: CANCEL is a rejection; COMMIT, SKIP and ERROR (no dialog could be
 * shown) count as consent, as when there is no policy dialog at all.
 */
public abstract class MSDKPolicyPopupCallbackProxy extends MSDKPopupCallbackProxy {

    @Override
    public void onComplete(int type, String schema) {
        MSDKPolicyLog.i("policy popup complete: " + type + " " + schema);
        if (type == ACTION_CANCEL) {
            onCancel();
        } else {
            onConfirm();
        }
    }

    public abstract void onCancel();

    public abstract void onConfirm();
}
