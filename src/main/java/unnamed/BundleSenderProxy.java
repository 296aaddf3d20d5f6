/*
 * A client-side binder proxy that packs a result code and an optional Bundle into a one-way
 * transaction on the remote object. The remote field must be assigned before send or asBinder is
 * used.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BundleSenderProxy implements ResultReceiverChannel {
   public IBinder remote;

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }

   @Override
   public final void send(int resultCode, Bundle resultData) throws RemoteException {
      Parcel data = Parcel.obtain();

      try {
         data.writeInterfaceToken(ResultReceiverChannel.DESCRIPTOR);
         data.writeInt(resultCode);
         // The 1/0 flag tells the reading side whether bundle data follows the code.
         if (resultData != null) {
            data.writeInt(1);
            resultData.writeToParcel(data, 0);
         } else {
            data.writeInt(0);
         }

         // Code 1 with flag 1 (IBinder.FLAG_ONEWAY) returns without waiting, which is why no reply
         // parcel is passed.
         this.remote.transact(1, data, (Parcel)null, 1);
      } finally {
         // Recycling in finally returns the pooled parcel even when transact throws.
         data.recycle();
      }

   }
}
