/*
 * A base class for binder services. It registers itself as the local interface for a descriptor
 * and sends incoming transactions to handleTransaction, which subclasses override to dispatch by
 * code.
 */
package unnamed;

public class AidlStub extends android.os.Binder implements android.os.IInterface {

    protected boolean handleTransaction(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        throw null;
    }

    protected AidlStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        // codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself
        if (code > 16777215) {
            // A system code that Binder's default handling does not claim still falls through to
            // handleTransaction, without an interface check.
            if (super.onTransact(code, data, reply, flags))
                return true;

        } else {
            // Reads the interface token the caller wrote first, and throws if it does not match
            // this stub's descriptor, before any arguments are read.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransaction(code, data, reply, flags);
    }

}
