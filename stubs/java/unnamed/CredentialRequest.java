/*
 * Library internal of Play services auth (the request that carries a credential to save), written from SaveCredentialOperation.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;

final class CredentialRequest {
    private final Credential credential;

    CredentialRequest(Credential credential) {
        this.credential = credential;
    }

    Credential getCredential() {
        return credential;
    }
}
