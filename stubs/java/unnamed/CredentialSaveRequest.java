/*
 * Library internal of Play services auth (the request that carries a credential to save), written from SaveCredentialCall.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;

final class CredentialSaveRequest {
    private final Credential credential;

    CredentialSaveRequest(Credential credential) {
        this.credential = credential;
    }

    Credential getCredential() {
        return credential;
    }
}
