package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

/**
 * Handle of one script VM of the engine.
 */
public class PxVm {
    private int mVmId = 0;
    private IPxVmListener mIPxVmListener;

    public void SetPxVmListener(IPxVmListener iPxVmListener) {
        mIPxVmListener = iPxVmListener;
    }

    public int Init(boolean bMeta, int nParentVmId) {
        mVmId = PxEmbedNative.VmCreate(bMeta, nParentVmId);
        return mVmId;
    }

    /** Loads and runs a script file (loaded through the host's StartLoadFile). */
    public boolean DoFile(String strPath, int nIndex) {
        return PxEmbedNative.VmDoFile(mVmId, strPath, nIndex);
    }

    /** Sends a message to a VM and waits at most nTimeoutMs for its reply. */
    public String SendMessage(String strMsg, int nVmId, int nTimeoutMs) {
        return PxEmbedNative.VmSendMessage(nVmId, strMsg, nTimeoutMs);
    }

    public int VmId() {
        return mVmId;
    }

    public void Destroy(int nReason) {
        PxEmbedNative.VmDestroy(mVmId);
        mVmId = 0;
        mIPxVmListener = null;
    }
}
