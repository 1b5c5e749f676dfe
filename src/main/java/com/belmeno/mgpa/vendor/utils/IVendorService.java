/*
 * A binder client written out by hand: Stub.Proxy wraps an IBinder and, for each method, writes
 * the interface token and the arguments into a Parcel, transacts with a fixed code and reads any
 * result from the reply. The transaction codes count up from FIRST_CALL_TRANSACTION in declaration
 * order and must match the service's numbering, so inserting or reordering a method shifts every
 * later code. A Proxy takes its token from Stub.descriptor when it is built, so descriptor must be
 * set before the Proxy for a connection is created.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client view of the vendor's standard binder service (VendorServiceManager). Each method is a
 * blocking binder call that can throw RemoteException.
 */
public interface IVendorService extends IInterface {
    String getInterfaceVersion() throws RemoteException;

    void init(IBinder clientToken) throws RemoteException;

    void setForeground(boolean foreground) throws RemoteException;

    /**
     * 0 supported, 1 authentication failed, -1 not supported.
     */
    int getSupportState() throws RemoteException;

    String getSupportStrategy() throws RemoteException;

    void registerCallback(IInterface callback) throws RemoteException;

    void updateGameInfo(String gameInfo) throws RemoteException;

    String getSystemData(int key, String param) throws RemoteException;

    public static abstract class Stub extends Binder implements IVendorService {
        /**
         * The interface token of the bound service. VendorServiceManager sets it on each
         * connection (v1 or v2 names), so it is not final.
         */
        public static String descriptor;

        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 (getInterfaceVersion) to 8
         * (getSystemData).
         */
        static final int TRANSACTION_getInterfaceVersion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSupportState = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSupportStrategy = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_updateGameInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getSystemData = IBinder.FIRST_CALL_TRANSACTION + 7;

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call writes the interface token captured at construction (the static descriptor is
         * overwritten by the next connection), transacts and reads the reply.
         */
        public static final class Proxy implements IVendorService {
            public final IBinder remote;
            private final String token;

            public Proxy(IBinder remote) {
                this.remote = remote;
                this.token = descriptor;
            }

            /**
             * call owns both parcels: it recycles data every time, and recycles reply itself only
             * on failure, so on success the caller must read and then recycle reply. Flags 0 make
             * the transaction synchronous, and readException rethrows on this thread any exception
             * the service wrote into the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * The token must come first in every request, ahead of any argument; the arguments
             * then follow in the order the service reads them.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(this.token);
                return data;
            }

            @Override
            public String getInterfaceVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getInterfaceVersion, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void init(IBinder clientToken) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(clientToken);
                // Replies that carry no value are recycled at once; call has already turned any
                // service exception into a thrown one.
                call(TRANSACTION_init, data).recycle();
            }

            @Override
            public void setForeground(boolean foreground) throws RemoteException {
                Parcel data = request();
                // Booleans travel as the int 1 or 0.
                data.writeInt(foreground ? 1 : 0);
                call(TRANSACTION_setForeground, data).recycle();
            }

            @Override
            public int getSupportState() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSupportState, request());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getSupportStrategy() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSupportStrategy, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerCallback(IInterface callback) throws RemoteException {
                Parcel data = request();
                // Only the callback's binder crosses the process boundary; a null callback sends a
                // null binder.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_registerCallback, data).recycle();
            }

            @Override
            public void updateGameInfo(String gameInfo) throws RemoteException {
                Parcel data = request();
                data.writeString(gameInfo);
                call(TRANSACTION_updateGameInfo, data).recycle();
            }

            @Override
            public String getSystemData(int key, String param) throws RemoteException {
                Parcel data = request();
                // key is written before param, and this order must match the order in which the
                // service reads them.
                data.writeInt(key);
                data.writeString(param);
                Parcel reply = call(TRANSACTION_getSystemData, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // asBinder returns the service binder, not the proxy, so callers that need the
                // remote IBinder get it here.
                return this.remote;
            }
        }
    }
}
