/*
 * Binder callback for credential results: a bare Status, a Status with a string, or a Status with
 * a Credential; each call may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

public interface CredentialCallbacks extends IInterface {
    void onStatus(Status status)
            throws RemoteException;

    void onStatusAndId(Status status, String value)
            throws RemoteException;

    void onCredentialResult(Status status, Credential credential)
            throws RemoteException;
}
