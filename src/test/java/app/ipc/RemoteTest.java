/*
 * Sends a request from a RemoteProxy to a RemoteStub and checks that dispatch receives both the
 * code and the payload. It then checks that a proxy built with another descriptor is refused with
 * a SecurityException.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    private static final String ECHO = "app.ipc.Echo";

    @Test
    public void transactionCarriesTheCheckedInterfaceToken() throws Exception {
        RemoteStub stub = new RemoteStub(ECHO) {
            @Override
            public boolean dispatch(int code, Parcel request, Parcel reply, int flags) {
                // The reply starts with the no-exception header. The test reads the string
                // straight from what transact returns, so that header has already been consumed by
                // then.
                reply.writeNoException();
                reply.writeString(code + ":" + request.readString());
                return true;
            }
        };
        Parcel request = proxy(stub, ECHO).newRequestParcel();
        request.writeString("hello");
        Parcel reply = proxy(stub, ECHO).transact(1, request);
        assertEquals("1:hello", reply.readString());
        reply.recycle();

        // This proxy's requests carry "app.ipc.Other" rather than ECHO, so its transaction is
        // refused.
        RemoteProxy stranger = proxy(stub, "app.ipc.Other");
        Parcel wrong = stranger.newRequestParcel();
        assertThrows(SecurityException.class, () -> stranger.transact(1, wrong));
    }

    private static RemoteProxy proxy(IBinder binder, String descriptor) {
        return new RemoteProxy(binder, descriptor) { };
    }
}
