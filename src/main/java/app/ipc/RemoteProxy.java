/*
 * Client-side helper for binder calls: newRequestParcel starts a request stamped with the
 * interface descriptor, and transact sends it and hands back the reply.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

    public final IBinder binder;

    public final String descriptor;

    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel transact(int code, Parcel request) throws RemoteException {

        Parcel reply = Parcel.obtain();

        try {
            // Flag 0 makes a two-way call that waits for the remote side to fill the reply.
            binder.transact(code, request, reply, 0);
            // This rethrows an exception written by the remote side. On any RemoteException or
            // RuntimeException, the reply is recycled before rethrowing.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled on every path, so callers must not reuse it; a returned
            // reply belongs to the caller, who recycles it.
            request.recycle();
        }

        return reply;
    }

    public final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

}
