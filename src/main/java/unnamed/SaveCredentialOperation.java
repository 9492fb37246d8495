/*
 * Asks a CredentialClient to save one Credential over the given GoogleApiClient connection.
 * performRequest wraps the credential in a CredentialRequest and passes a ResultHandler built
 * around this operation to receive the reply. When the operation fails, the Status itself is
 * returned as its result.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class SaveCredentialOperation extends CredentialOperation {
  final Credential credential;

  SaveCredentialOperation(ConnectionBuilder connectionBuilder, GoogleApiClient connection, Credential credential) {
    super(connection);
    this.credential = credential;
  }

  @Override
  protected final Result createFailedResult(Status status) {
    return status;
  }

  @Override
  protected final void performRequest(Context context, CredentialClient client) throws RemoteException {
    client.save(new ResultHandler(this), new CredentialRequest(credential));
  }
}
