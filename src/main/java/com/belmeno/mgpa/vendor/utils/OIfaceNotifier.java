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
      // Registers this object under the descriptor so queries for this interface resolve locally.
      attachInterface(this, "com.oppo.oiface.IOIfaceNotifier");
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // Only code 1 carries an event. Other codes are left to Binder.
      if (paramInt1 != 1) {
        // 1598968902 is the binder interface descriptor query
        if (paramInt1 != 1598968902)
        {
          return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
        else
        {
          paramParcel2.writeString("com.oppo.oiface.IOIfaceNotifier");
          return true;
        }
      }
      // Rejects parcels written for a different interface token before reading the payload.
      paramParcel1.enforceInterface("com.oppo.oiface.IOIfaceNotifier");
      String str = paramParcel1.readString();
      onEvent(str);
      paramParcel2.writeNoException();
      return true;
    }
  }
}
