/*
 * Receiving side of an event callback: a service holding this binder sends one string per event.
 * NotifierStub unpacks that string and calls onEvent, which subclasses implement.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OIfaceNotifier
  extends IInterface
{
  void onEvent(String event);

  public static abstract class NotifierStub
    extends Binder
    implements OIfaceNotifier
  {
    public NotifierStub()
    {
      attachInterface(this, "com.oppo.oiface.IOIfaceNotifier");
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Code 1 is the only event code. The token is checked before reading, so a call carrying a
     * different descriptor throws instead of reaching onEvent.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != 1) {
        // INTERFACE_TRANSACTION is the binder interface descriptor query
        if (code != INTERFACE_TRANSACTION)
        {
          return super.onTransact(code, data, reply, flags);
        }
        else
        {
          reply.writeString("com.oppo.oiface.IOIfaceNotifier");
          return true;
        }
      }
      data.enforceInterface("com.oppo.oiface.IOIfaceNotifier");
      onEvent(data.readString());
      reply.writeNoException();
      return true;
    }
  }
}
