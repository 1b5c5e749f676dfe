package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallBack2 extends IInterface{

    void systemCallBack(String str, String str2);


    /**
     * DESCRIPTOR must match the interface token the remote caller writes, or enforceInterface
     * throws.
     */
    public static abstract class CallBackStub extends Binder implements ICallBack2 {
        private static final String DESCRIPTOR = "com.belmeno.mgpa.vendorsdk.v2_0.ICallBack";

        public CallBackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int i, Parcel parcel, Parcel reply, int i2) throws RemoteException {
            // Code 1 carries two strings, read in order as the first and second arguments.
            // 1598968902 is IBinder.INTERFACE_TRANSACTION and is answered with the descriptor.
            // Other codes go to Binder.
            if (i != 1) {
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, reply, i2);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            systemCallBack(parcel.readString(), parcel.readString());
            reply.writeNoException();
            return true;
        }
    }
}
