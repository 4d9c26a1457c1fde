/*
 * Delegates every X509 check to the platform's default trust manager, so certificate chains are
 * judged exactly as the default TLS setup would judge them.
 */
package cn.ixlalor.wallet.utils

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trust manager of the VFC client: checks certificates against the platform's trusted CAs.
 */
class VFCX509TrustManager : X509TrustManager {

    /**
     * Initialising the factory with a null KeyStore makes it load the system default store;
     * first() throws NoSuchElementException if the factory returns no X509 manager.
     */
    private val defaultTrustManager: X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = defaultTrustManager.acceptedIssuers
}
