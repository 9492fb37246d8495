/*
 * A Binder that registers itself as its own local IInterface under the given descriptor.
 * onTransact sends codes above 16777215 (0xffffff) to Binder.onTransact first and falls through to
 * dispatchTransaction when Binder does not handle them. Lower codes must first pass
 * enforceInterface with the matching token. Subclasses override dispatchTransaction.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {
    protected ServiceStub(String interfaceDescriptor) {
        attachInterface(this, interfaceDescriptor);
    }

    protected boolean dispatchTransaction(int id, Parcel inParcel, Parcel outParcel, int flags) throws RemoteException {
        throw null;
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int id, Parcel inParcel, Parcel outParcel, int flags) throws RemoteException {
        if (id > 16777215) {
            if (super.onTransact(id, inParcel, outParcel, flags)) {
                return true;
            }
        } else {
            inParcel.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(id, inParcel, outParcel, flags);
    }
}
