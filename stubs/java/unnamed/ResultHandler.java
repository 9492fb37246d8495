/*
 * Library internal of Play services auth (the callbacks of a save call), written from SaveCredentialCall and
 * SaveCredentialOperation: the service's Status becomes the call's result; a save gets no credential or id back.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class ResultHandler extends CredentialsCallbacksStub {
    private final BaseImplementation.ResultHolder<? super Status> holder;

    ResultHandler(BaseImplementation.ResultHolder<? super Status> holder) {
        this.holder = holder;
    }

    @Override
    public void onStatus(Status status) {
        holder.setResult(status);
    }

    @Override
    public void onStatusAndId(Status status, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCredentialResult(Status status, Credential credential) {
        throw new UnsupportedOperationException();
    }
}
