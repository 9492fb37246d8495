/*
 * Saves one Credential as a call made through the given GoogleApiClient. execute hands the request
 * to a CredentialClient together with a handler bound to this call, and the outcome comes back
 * through the base call's result handling.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class SaveCredentialCall extends BaseCredentialCall {
    final Credential credential;

    SaveCredentialCall(final ConnectionBuilder connectionBuilder, final GoogleApiClient googleApiClient, final Credential credential) {
        super(googleApiClient);
        this.credential = credential;
    }

    @Override
    protected final Result createFailedResult(final Status status) {
        return status;
    }

    @Override
    protected final void execute(final Context context, final CredentialClient credentialClient) throws RemoteException {
        // The ResultHandler wraps this call, so the outcome of the save is delivered back to it.
        credentialClient.saveCredential(new ResultHandler(this), new CredentialSaveRequest(credential));
    }
}
