/*
 * Client-side Binder proxy base. Subclasses build a request parcel with createTokenParcel, write
 * their arguments and send it with one of the transact helpers. Both helpers always recycle the
 * request parcel. transactForParcel hands the reply to the caller, who must recycle it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceProxy2 implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteServiceProxy2(IBinder binder, String text) {
        this.binder = binder;
        this.descriptor = text;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Sends call code n and returns the reply after readException has rethrown any exception the
     * remote side wrote. If a RuntimeException escapes, the reply is recycled before it is
     * rethrown. Flags 0 make this a blocking two-way call.
     */
    protected final Parcel transactForParcel(int n, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(n, parcel, reply, 0);
            reply.readException();
            return reply;
        }
        catch (RuntimeException runtimeException) {
            reply.recycle();
            throw runtimeException;
        }
        finally {
            parcel.recycle();
        }
    }

    /**
     * The interface token written first lets the receiving stub check the descriptor before it
     * reads any arguments.
     */
    protected final Parcel createTokenParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * Like transactForParcel, but for calls whose reply carries nothing but an exception status.
     * Both parcels are recycled in finally, so callers must not touch either one afterwards.
     */
    protected final void transactOneway(int n, Parcel parcel) throws RemoteException {

        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(n, parcel, reply, 0);
            reply.readException();
            return;
        }
        finally {
            parcel.recycle();
            reply.recycle();
        }
    }
}
