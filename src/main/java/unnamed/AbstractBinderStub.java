/*
 * Base class for a Binder that is its own IInterface. The constructor registers the object locally
 * under the given descriptor, and onTransact routes incoming calls to onDispatch, which subclasses
 * override. Codes above 0xffffff, the range Binder reserves for system transactions, are offered
 * to Binder's own handling first. Lower codes must carry the matching interface token, or
 * enforceInterface throws.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AbstractBinderStub extends Binder implements IInterface {

    protected AbstractBinderStub(String interfaceDescriptor) {
        attachInterface(this, interfaceDescriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    protected boolean onDispatch(int id, Parcel inParcel, Parcel outParcel, int flags) throws RemoteException {
        throw null;
    }

    @Override
    public final boolean onTransact(int id, Parcel inParcel, Parcel outParcel, int flags) throws RemoteException {
        if (id > 0xffffff) {
            if (super.onTransact(id, inParcel, outParcel, flags)) {
                return true;
            }
        } else {
            inParcel.enforceInterface(getInterfaceDescriptor());
        }
        // A high code that Binder did not handle still reaches onDispatch.
        return onDispatch(id, inParcel, outParcel, flags);
    }

}
