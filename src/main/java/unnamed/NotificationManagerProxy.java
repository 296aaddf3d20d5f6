/*
 * A client-side binder proxy that writes notify, cancel and cancelAll requests into parcels. Each
 * request goes to the remote object as a one-way transaction with code 1, 2 or 3. Every call
 * writes the interface token first, then its arguments in a fixed order that the receiving stub
 * must read back the same way. remote must be assigned before any call.
 */
package unnamed;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class NotificationManagerProxy implements NotificationSideChannel {
   public IBinder remote;

   @Override
   public final void notify(String packageName, int id, String tag, Notification notification) throws RemoteException {
      Parcel data = Parcel.obtain();

      try {
         data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
         data.writeString(packageName);
         data.writeInt(id);
         data.writeString(tag);
         // The 1/0 flag tells the reader whether a flattened notification follows the tag.
         if (notification != null) {
            data.writeInt(1);
            notification.writeToParcel(data, 0);
         } else {
            data.writeInt(0);
         }

         // Flag 1 makes the call one-way, so no reply parcel is read and exceptions on the remote
         // side do not come back here.
         this.remote.transact(1, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }

   @Override
   public final void cancel(String packageName, int id, String tag) throws RemoteException {
      Parcel data = Parcel.obtain();

      try {
         data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
         data.writeString(packageName);
         data.writeInt(id);
         data.writeString(tag);
         // Same argument layout as notify without the notification, sent under code 2.
         this.remote.transact(2, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }

   @Override
   public final void cancelAll(String packageName) throws RemoteException {
      Parcel data = Parcel.obtain();

      try {
         data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
         data.writeString(packageName);
         // Only the package name is sent, under code 3.
         this.remote.transact(3, data, (Parcel)null, 1);
      } finally {
         // Recycling in finally returns the parcel to the pool even if transact throws.
         data.recycle();
      }

   }

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }
}
