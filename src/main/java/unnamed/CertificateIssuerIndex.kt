/*
 * Indexes CA certificates by subject name so that a certificate's issuer can be found by its
 * issuer name and then confirmed by signature.
 */
package unnamed

import okhttp3.internal.tls.TrustRootIndex

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CertificateIssuerIndex constructor(vararg caCerts: X509Certificate) : TrustRootIndex {

    private val issuerMap = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()

    init {
        caCerts.forEach {
            // Certificates with the same subject share one set.
            issuerMap.getOrPut(it.subjectX500Principal) { mutableSetOf() }.add(it)
        }
    }

    /**
     * Equality and hashCode both come from the map contents.
     */
    override fun equals(other: Any?) = other === this || (other is CertificateIssuerIndex && other.issuerMap == issuerMap)

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val candidates = issuerMap[cert.issuerX500Principal] ?: return null
        for (candidate in candidates) {
            try {
                // verify throws when the signature does not match or checking fails, so the first
                // candidate whose key verifies is returned and the others are skipped.
                cert.verify(candidate.publicKey)
                return candidate
            } catch (unused: Exception) {
            }
        }
        return null
    }

    override fun hashCode() = issuerMap.hashCode()

}
