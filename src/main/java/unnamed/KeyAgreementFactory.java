/*
 * Builds javax.crypto KeyAgreement engines for EngineWrapper, using either the default provider
 * lookup or one specific provider.
 */
package unnamed;

import com.google.crypto.tink.subtle.EngineWrapper;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.KeyAgreement;

public final class KeyAgreementFactory implements EngineWrapper {
  /**
   * Creates {@link KeyAgreement} with the specified algorithm and provider.
   * @param algorithm the key agreement algorithm name.
   * @param provider the security provider, or {@code null} for the default one.
   * @return a new {@code KeyAgreement} instance.
   */
  @Override
  public final Object getInstance(String algorithm, Provider provider)
      throws GeneralSecurityException {
    // getInstance throws NoSuchAlgorithmException if the algorithm is unsupported, which the
    // GeneralSecurityException clause covers.
    return provider == null ? KeyAgreement.getInstance(algorithm) :
        KeyAgreement.getInstance(algorithm, provider);
  }
}
