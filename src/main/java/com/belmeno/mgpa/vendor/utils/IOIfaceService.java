package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a remote service addressed by interface token. Every method may throw
 * RemoteException.
 */
public interface IOIfaceService
  extends IInterface
{
  public abstract String getSupportInfo()
    throws RemoteException;
  
  public abstract String querySystemData(String paramString)
    throws RemoteException;
  
  public abstract void registerNotifier(OIfaceNotifier paramOIfaceNotifier)
    throws RemoteException;
  
  public abstract void release()
    throws RemoteException;
  
  public abstract void updateGameInfo(String paramString)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IOIfaceService
  {
    /**
     * Zero flag makes every call below a blocking two-way transaction.
     */
    public static final int DEFAULT_FLAG = 0;
    
    /**
     * Each call writes the interface token first. The transaction codes 101, 102, 104, 105 and 106
     * must match the service's numbering exactly.
     */
    public static final class Proxy
      implements IOIfaceService
    {
      public IBinder remote;
      
      public Proxy(IBinder paramIBinder)
      {
        remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return remote;
      }
      
      public String getSupportInfo()
        throws RemoteException
      {
        // Both parcels are recycled in finally, so they return to the pool even when transact or
        // readException throws.
        Parcel localParcel2 = Parcel.obtain();
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel2.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          remote.transact(105, localParcel2, localParcel1, 0);
          // Rethrows any exception the service wrote into the reply before the result is read.
          localParcel1.readException();
          String str = localParcel1.readString();
          return str;
        }
        finally
        {
          localParcel1.recycle();
          localParcel2.recycle();
        }
      }
      
      public String querySystemData(String paramString)
        throws RemoteException
      {
        Parcel localParcel2 = Parcel.obtain();
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel2.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          localParcel2.writeString(paramString);
          remote.transact(106, localParcel2, localParcel1, 0);
          localParcel1.readException();
          // The parameter is reused to hold the reply string. A null reply string is returned as
          // null.
          paramString = localParcel1.readString();
          return paramString;
        }
        finally
        {
          localParcel1.recycle();
          localParcel2.recycle();
        }
      }
      
      public void release()
        throws RemoteException
      {
        Parcel localParcel2 = Parcel.obtain();
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel2.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          remote.transact(104, localParcel2, localParcel1, 0);
          localParcel1.readException();
          return;
        }
        finally
        {
          localParcel1.recycle();
          localParcel2.recycle();
        }
      }
      
      public void registerNotifier(OIfaceNotifier paramOIfaceNotifier)
        throws RemoteException
      {
        Parcel localParcel2 = Parcel.obtain();
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel2.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          // Any non-null notifier must be a NotifierStub, because another implementation throws
          // ClassCastException. Null is sent as a null binder.
          localParcel2.writeStrongBinder(paramOIfaceNotifier != null ? (OIfaceNotifier.NotifierStub)paramOIfaceNotifier : null);
          remote.transact(101, localParcel2, localParcel1, 0);
          localParcel1.readException();
          return;
        }
        finally
        {
          localParcel1.recycle();
          localParcel2.recycle();
        }
      }
      
      public void updateGameInfo(String paramString)
        throws RemoteException
      {
        Parcel localParcel2 = Parcel.obtain();
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel2.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          localParcel2.writeString(paramString);
          remote.transact(102, localParcel2, localParcel1, 0);
          localParcel1.readException();
          return;
        }
        finally
        {
          localParcel1.recycle();
          localParcel2.recycle();
        }
      }
    }
  }
}
