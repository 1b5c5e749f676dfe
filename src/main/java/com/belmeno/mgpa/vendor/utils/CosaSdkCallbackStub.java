/*
 * Binder-side receiver for a one-method callback interface. It registers itself under its
 * descriptor and, on transaction code 1, reads one event string and passes it to an SdkCallback
 * held by the enclosing object.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CosaSdkCallbackStub extends Binder implements IInterface {
    public CosaSdkCallbackStub() {
        attachInterface(this, "com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 carries one event string. INTERFACE_TRANSACTION is the binder interface query,
        // which is answered with the descriptor.
        if (code != 1) {
            if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
            return true;
        }
        data.enforceInterface("com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
        String event = data.readString();
        // The cast requires every instance to be a CallbackAdapter. If the callback is null, the
        // event is read and dropped, but the call still reports success.
        SdkCallback sdkCallback = ((CallbackAdapter) this).outer.callback;
        if (sdkCallback != null) {
            sdkCallback.onEvent(event);
        }
        reply.writeNoException();
        return true;
    }
}
