/*
 * Holds provider ids, scopes and an untyped extras object. Fields are final, but the lists are
 * kept and returned by reference, so changes to them show through every getter.
 */
package unnamed;

import java.util.List;

public class SignInData {
    private final List<String> providerIds;
    private final List<String> scopes;
    private final Object extras;

    public SignInData(List<String> providerIds, List<String> scopes,
                      Object extras) {
        this.providerIds = providerIds;
        this.scopes = scopes;
        this.extras = extras;
    }

    public List<String> getProviderIds() {
        return providerIds;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public Object getExtras() {
        return extras;
    }
}
