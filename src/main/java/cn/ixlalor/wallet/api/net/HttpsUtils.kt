/*
 * Builds a TLS socket factory for two-way TLS. The client key store supplies the key presented to
 * the server. Trust either falls back to the platform's default CAs or comes from a store filled
 * with just the given certificates. The socket factory is returned together with the trust manager
 * it was initialised with.
 */
package cn.ixlalor.wallet.api.net

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object HttpsUtils {

    class SSLParams(val sSLSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)

    /**
     * @param certificates X.509 certificates to trust; null trusts the platform's CAs
     * @param bksFile client key store (BKS)
     * @param password password of the key store
     */
    fun getSslSocketFactory(certificates: Array<InputStream>?, bksFile: InputStream, password: String): SSLParams {
        val keyStore = KeyStore.getInstance("BKS")
        /**
         * The stream is closed after loading, and a wrong password makes load throw.
         */
        bksFile.use { keyStore.load(it, password.toCharArray()) }
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        /**
         * The same password must also unlock the private keys, so keys stored under another
         * password fail here.
         */
        keyManagerFactory.init(keyStore, password.toCharArray())

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        if (certificates == null) {
            // A null key store makes the factory use the platform's default trust anchors.
            trustManagerFactory.init(null as KeyStore?)
        } else {
            val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with nulls creates an empty store, so only the certificates added below are
            // trusted.
            trustStore.load(null, null)
            val certificateFactory = CertificateFactory.getInstance("X.509")
            certificates.forEachIndexed { index, stream ->
                stream.use { trustStore.setCertificateEntry(index.toString(), certificateFactory.generateCertificate(it)) }
            }
            trustManagerFactory.init(trustStore)
        }
        /**
         * first() throws if the factory yields no X509TrustManager.
         */
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

        val sslContext = SSLContext.getInstance("TLS")
        /**
         * A null SecureRandom lets the platform choose its default source.
         */
        sslContext.init(keyManagerFactory.keyManagers, arrayOf(trustManager), null)
        return SSLParams(sslContext.socketFactory, trustManager)
    }
}
