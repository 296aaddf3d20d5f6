/*
 * Sends onExtraCallback calls across a Binder to the object held in remote, marshalling the event
 * name and extras into a parcel under transaction code 2.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ExtraCallbackProxy implements ExtraCallback {
    public IBinder remote;

    public final IBinder asBinder() {
        return this.remote;
    }

    public final void onExtraCallback(String event, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ExtraCallback.DESCRIPTOR);
            data.writeString(event);
            data.writeTypedObject(extras, 0);
            // A false result means the remote side did not handle the code, so it becomes a
            // RemoteException. Otherwise readException rethrows any exception the remote side
            // wrote into the reply.
            if (this.remote.transact(2, data, reply, 0)) {
                reply.readException();
                return;
            }
            throw new RemoteException("Method onExtraCallback is unimplemented.");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
