package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client view of the remote game SDK service. Each method is a blocking binder call that can throw
 * RemoteException.
 */
public interface ICosaGameSdkService extends IInterface {
    String getSdkState() throws RemoteException;

    String getVersion() throws RemoteException;

    void release() throws RemoteException;

    boolean registerCallback(IBinder iBinder) throws RemoteException;

    String queryInfo(String str) throws RemoteException;

    boolean updateGameInfo(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements ICosaGameSdkService {
        public static final int NO_FLAGS = 0;

        /**
         * Each call writes the interface token, transacts with a fixed code and reads the reply.
         * The codes and token must match the service side, or calls fail or reach the wrong
         * method.
         */
        public static final class Proxy2 implements ICosaGameSdkService {
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final boolean registerCallback(IBinder iBinder) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    // Passes the callback binder by reference so the service can call back into
                    // this process.
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(102, obtain, obtain2, 0);
                    // Rethrows an exception reported by the service before the result is read.
                    obtain2.readException();
                    // Booleans travel as an int, and any non-zero value means true.
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final boolean updateGameInfo(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    obtain.writeString(str);
                    this.remote.transact(103, obtain, obtain2, 0);
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final void release() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    // Flags 0 make this a blocking call, so the reply is still checked for an
                    // exception though nothing is returned.
                    this.remote.transact(105, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final String getVersion() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    this.remote.transact(106, obtain, obtain2, 0);
                    obtain2.readException();
                    // Returns null if the service wrote a null string.
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final String getSdkState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    this.remote.transact(107, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.belmeno.mgpa.vendor.utils.ICosaGameSdkService
            public final String queryInfo(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                    obtain.writeString(str);
                    this.remote.transact(110, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
