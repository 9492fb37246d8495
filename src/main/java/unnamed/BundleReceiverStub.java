/*
 * Binder stub that accepts only transaction code 1: it reads a Bundle, passes it to
 * onBundleReceived and writes a no-exception reply; any other code returns false unhandled.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BundleReceiverStub extends RpcStub implements BundleReceiver {

    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        onBundleReceived(MeasurementParcelReader.read(data, Bundle.CREATOR));
        reply.writeNoException();
        return true;
    }
}
