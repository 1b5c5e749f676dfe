/*
 * Client side of a remote service that takes game information and answers queries. The interface
 * lists the calls, and Stub.Proxy turns each one into a binder transaction on a remote IBinder.
 * Each proxy method fills a request Parcel with the interface token and arguments and sends it
 * under a fixed transaction code. It then rethrows any exception the server wrote into the reply
 * and reads the result. The codes and the argument order must match what the server expects, since
 * nothing else identifies the call.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICosaGameSdkService extends IInterface {
    String getSdkState() throws RemoteException;

    String getVersion() throws RemoteException;

    void release() throws RemoteException;

    /**
     * The callback is sent as a raw IBinder, so any Binder can be passed, for example a
     * CosaSdkCallbackStub.
     */
    boolean registerCallback(IBinder callback) throws RemoteException;

    String queryInfo(String key) throws RemoteException;

    boolean updateGameInfo(String gameInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements ICosaGameSdkService {
        /**
         * Passed as the transact flags. With no flag set, every call is two-way, and the calling
         * thread blocks until the server answers.
         */
        public static final int NO_FLAGS = 0;

        public static final class Proxy implements ICosaGameSdkService {
            /**
             * Binder of the remote service; every transaction goes to it, and asBinder returns it.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final boolean registerCallback(IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    data.writeStrongBinder(callback);
                    this.remote.transact(102, data, reply, NO_FLAGS);
                    // readException throws if the server wrote an exception, so the result int is
                    // only read on success. Any non-zero int means true: 1 gives true and 0 gives
                    // false.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Both parcels go back to the pool, reply first, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final boolean updateGameInfo(String gameInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    data.writeString(gameInfo);
                    this.remote.transact(103, data, reply, NO_FLAGS);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    // Only the token is sent and no result is read, but the call still waits for
                    // the reply and rethrows a server exception.
                    this.remote.transact(105, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    this.remote.transact(106, data, reply, NO_FLAGS);
                    reply.readException();
                    // Returns whatever string the server wrote, which may be null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final String getSdkState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    this.remote.transact(107, data, reply, NO_FLAGS);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final String queryInfo(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    // The key is the only argument after the token, and the answer comes back as
                    // one string.
                    data.writeString(key);
                    this.remote.transact(110, data, reply, NO_FLAGS);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
