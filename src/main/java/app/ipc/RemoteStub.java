package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {

    public RemoteStub(String descriptor) {
        // This lets queryLocalInterface return this object to callers in the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are the system range, such as interface queries and
        // dump. Codes the base class leaves unhandled still reach dispatch.
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, request, reply, flags)) {
                return true;
            }
        } else {
            String descriptor = getInterfaceDescriptor();

            // A request whose token differs from this descriptor is rejected with a
            // SecurityException.
            request.enforceInterface(descriptor);
        }

        return dispatch(code, request, reply, flags);
    }

    public boolean dispatch(int code, Parcel request, Parcel reply, int flags) {
        return false;
    }
}
