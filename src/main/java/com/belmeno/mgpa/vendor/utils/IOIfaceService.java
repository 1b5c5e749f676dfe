/*
 * Client side of a binder interface whose methods carry strings over IPC. Stub.Proxy wraps a
 * remote IBinder and turns each method into one synchronous transaction. Each transaction writes a
 * data parcel that starts with the interface token and uses that method's own transaction code. It
 * then reads a reply, rethrowing any remote exception before reading a result string.
 * registerNotifier passes an OIfaceNotifier binder so the service can call events back into this
 * process.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOIfaceService
  extends IInterface
{
  public abstract String getSupportInfo()
    throws RemoteException;
  
  public abstract String querySystemData(String query)
    throws RemoteException;
  
  public abstract void registerNotifier(OIfaceNotifier notifier)
    throws RemoteException;
  
  public abstract void release()
    throws RemoteException;
  
  public abstract void updateGameInfo(String gameInfo)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IOIfaceService
  {
    /**
     * A flag of 0 makes each transact call two-way: the caller blocks until the service writes its
     * reply.
     */
    public static final int DEFAULT_FLAG = 0;
    
    public static final class Proxy
      implements IOIfaceService
    {
      public IBinder remote;
      
      public Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return remote;
      }
      
      public String getSupportInfo()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          remote.transact(105, data, reply, DEFAULT_FLAG);
          // readException rethrows an exception the service wrote into the reply, so the string
          // below is read only on success.
          reply.readException();
          return reply.readString();
        }
        finally
        {
          // Both parcels are recycled even when transact or readException throws, which returns
          // them to the shared pool.
          reply.recycle();
          data.recycle();
        }
      }
      
      public String querySystemData(String query)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          data.writeString(query);
          remote.transact(106, data, reply, DEFAULT_FLAG);
          reply.readException();
          // A null reply string is returned as null.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void release()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          remote.transact(104, data, reply, DEFAULT_FLAG);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerNotifier(OIfaceNotifier notifier)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          // The notifier is cast to NotifierStub before being written, so it must be one, and null
          // writes a null binder. The service calls onEvent through this binder.
          data.writeStrongBinder(notifier != null ? (OIfaceNotifier.NotifierStub)notifier : null);
          remote.transact(101, data, reply, DEFAULT_FLAG);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void updateGameInfo(String gameInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.oppo.oiface.IOIfaceService");
          data.writeString(gameInfo);
          remote.transact(102, data, reply, DEFAULT_FLAG);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
