package com.belmeno.mgpa.vendorsdk.v2_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The system-event callback of the v2 vendor service protocol.
 */
public interface ICallBack extends IInterface{

    void systemCallBack(String type, String value);


    /**
     * DESCRIPTOR must match the interface token the remote caller writes, or enforceInterface
     * throws.
     */
    public static abstract class Stub extends Binder implements ICallBack {
        private static final String DESCRIPTOR = "com.belmeno.mgpa.vendorsdk.v2_0.ICallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 carries two strings, read in order as the first and second arguments.
            // INTERFACE_TRANSACTION is answered with the descriptor.
            // Other codes go to Binder.
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            systemCallBack(data.readString(), data.readString());
            reply.writeNoException();
            return true;
        }
    }
}
