package unnamed;

import java.security.GeneralSecurityException;

public interface CipherEngine {
    /**
     * Encrypts the given data using the provided associated data.
     *
     * @param bytes Bytes data
     * @param aad Associated data
     * @return Encrypted data
     */
    byte[] encrypt(byte[] bytes, byte[] aad) throws GeneralSecurityException;

    /**
     * Decrypts the given data using the provided associated data.
     *
     * @param bytes Encrypted data
     * @param aad Associated data
     * @return Bytes data
     */
    byte[] decrypt(byte[] bytes, byte[] aad) throws GeneralSecurityException;
}
