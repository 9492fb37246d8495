/*
 * Library internal of Play services auth (the credentials service interface), written from SaveCredentialCall and
 * SaveCredentialOperation, which call its save under two names. No credentials service runs here, so nothing in the
 * build implements it.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

interface CredentialClient extends IInterface {
    void saveCredential(ResultHandler callbacks, CredentialSaveRequest request) throws RemoteException;

    void save(ResultHandler callbacks, CredentialRequest request) throws RemoteException;
}
