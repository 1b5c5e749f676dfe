/*
 * Binder interface through which a remote service delivers system events as a type string and a
 * value string. Stub is the local receiving side: it unpacks incoming transactions and calls
 * systemCallBack.
 */
package com.tencent.tgpa.v1_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The system-event callback of the v1 vendor service protocol (interface token
 * "com.tencent.tgpa.v1_0.ICallBack").
 */
public interface ICallBack extends IInterface {

    void systemCallBack(String type, String value);

    public static abstract class Stub extends Binder implements ICallBack {
        private static final String DESCRIPTOR = "com.tencent.tgpa.v1_0.ICallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 carries the event type and value; INTERFACE_TRANSACTION is answered with the
         * descriptor.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes other than INTERFACE_TRANSACTION and 1 go to Binder's default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // The caller must write the descriptor first, because a mismatched token makes
            // enforceInterface throw SecurityException. The two strings are then read in order,
            // type before value.
            data.enforceInterface(DESCRIPTOR);
            systemCallBack(data.readString(), data.readString());
            reply.writeNoException();
            return true;
        }
    }
}
