/*
 * Tink engine wrapper returning a KeyPairGenerator for an algorithm name, from the given provider
 * or, when provider is null, from the platform's provider list.
 */
package unnamed;

import com.google.crypto.tink.subtle.EngineWrapper;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.Provider;

public final class KeyPairGeneratorFactory implements EngineWrapper {
    @Override
    public final Object getInstance(String str, Provider provider) throws GeneralSecurityException {
        if (provider == null) {
            return KeyPairGenerator.getInstance(str);
        }
        return KeyPairGenerator.getInstance(str, provider);
    }
}
