/*
 * Library internal of Play services auth (the base of a Credentials API call made through a GoogleApiClient), written
 * from SaveCredentialCall: runs on the connected credentials client, handing the subclass its context and service.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.BaseGmsClient;

abstract class BaseCredentialCall extends BaseImplementation.ApiMethodImpl<Result, Api.AnyClient> {
    BaseCredentialCall(GoogleApiClient client) {
        super(Auth.CREDENTIALS_API, client);
    }

    protected abstract void execute(Context context, CredentialClient client) throws RemoteException;

    @Override
    protected final void doExecute(Api.AnyClient client) throws RemoteException {
        BaseGmsClient<?> gmsClient = (BaseGmsClient<?>) client;
        execute(gmsClient.getContext(), (CredentialClient) gmsClient.getService());
    }
}
