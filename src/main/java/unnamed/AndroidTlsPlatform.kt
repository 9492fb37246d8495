/*
 * Adapts TLS setup on Android API 29 and later by handing socket-level work to the first
 * registered adapter that recognises a socket. Cleartext permission is checked through the
 * platform network security policy. createPlatform returns an instance only on such devices.
 */
package unnamed

import android.os.Build
import android.security.NetworkSecurityPolicy
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.Android10SocketAdapter
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter
import okhttp3.internal.platform.android.ConscryptSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.tls.CertificateChainCleaner
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

class AndroidTlsPlatform : Platform() {
    /**
     * Unsupported adapters are dropped once, at construction. List order sets priority, because
     * lookups take the first adapter whose matchesSocket accepts the socket.
     */
    private val socketAdapters =
        listOfNotNull(
            Android10SocketAdapter.buildIfSupported(),
            DeferredSocketAdapter(ConscryptSocketAdapter.factory),
            DeferredSocketAdapter(AndroidSocketAdapter.playProviderFactory),
            DeferredSocketAdapter(BouncyCastleSocketAdapter.factory),
        ).filter { it.isSupported() }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        // Falls back to the superclass cleaner when the Android one cannot be built.
        return AndroidCertificateChainCleaner.buildIfSupported(trustManager) ?: super.buildCertificateChainCleaner(trustManager)
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        // When no adapter matches, no extensions are configured, and getSelectedProtocol likewise
        // returns null.
        val adapter = socketAdapters.find { it.matchesSocket(sslSocket) }
        adapter?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return socketAdapters.find { it.matchesSocket(sslSocket) }?.getSelectedProtocol(sslSocket)
    }

    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    companion object {
        private val supportedOnDevice: Boolean = Platform.isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        fun isSupported() = supportedOnDevice

        fun createPlatform(): Platform? {
            return if (isSupported()) AndroidTlsPlatform() else null
        }
    }
}
