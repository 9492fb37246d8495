/*
 * Binder stub that decodes incoming transactions for the credentials callbacks interface and turns
 * each code into a call on the abstract callback methods. Codes 1 to 3 read a Status, plus a
 * Credential for code 1 and a string for code 3, then write a no-exception reply; unknown codes
 * return false so the caller can handle them.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

/**
 * Binder stub for the ICredentialsCallbacks interface.
 */
public abstract class CredentialsCallbacksStub extends AbstractBinderStub implements CredentialCallbacks {

    public CredentialsCallbacksStub() {
        super("com.google.android.gms.auth.api.credentials.internal.ICredentialsCallbacks");
    }

    @Override
    protected final boolean onDispatch(int id, Parcel inParcel, Parcel outParcel, int flags) throws RemoteException {
        switch (id) {
            case 1:
                // Arguments are read in the order they were written: the Status first, then the
                // Credential.
                onCredentialResult(MeasurementParcelReader.read(inParcel, Status.CREATOR), MeasurementParcelReader.read(inParcel, Credential.CREATOR));
                outParcel.writeNoException();
                break;
            case 2:
                onStatus(MeasurementParcelReader.read(inParcel, Status.CREATOR));
                outParcel.writeNoException();
                break;
            case 3:
                onStatusAndId(MeasurementParcelReader.read(inParcel, Status.CREATOR), inParcel.readString());
                outParcel.writeNoException();
                break;
            default:
                return false;
        }
        return true;
    }
}
