package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Subclasses must be CallbackAdapter, because the event path casts this to it.
 */
public abstract class CosaSdkCallbackStub extends Binder implements IInterface {
    public CosaSdkCallbackStub() {
        attachInterface(this, "com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Code 1 carries one event string. 1598968902 is the binder interface query, which is
        // answered with the descriptor.
        if (i != 1) {
            if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            }
            parcel2.writeString("com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
            return true;
        }
        parcel.enforceInterface("com.oplus.cosa.gamemanagersdk.ICosaSdkCallback");
        String readString = parcel.readString();
        SdkCallback sdkCallback = ((CallbackAdapter) this).outer.callback;
        // With no callback set the event is dropped, but the reply still reports no exception.
        if (sdkCallback != null) {
            sdkCallback.onEvent(readString);
        }
        parcel2.writeNoException();
        return true;
    }
}
