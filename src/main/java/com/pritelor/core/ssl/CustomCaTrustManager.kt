/*
 * Builds an X509 trust manager that accepts a chain only if three things hold: the system default
 * trust manager accepts it, a trust manager backed only by the given certificates accepts it, and
 * no certificate in the chain is user added. Both managers are created once at construction, and
 * the extensions used for the user-added check wrap the custom manager. Any failure in the checks,
 * including a null or empty chain, is rethrown as a CertificateException.
 */
package com.pritelor.core.ssl

import android.net.http.X509TrustManagerExtensions
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class CustomCaTrustManager(certificates: List<Certificate>) : X509TrustManager {
	private val systemTrustManager = getSystemTrustManager()
	private val customTrustManager = createCustomTrustManager(certificates)
	private val trustExtensions = X509TrustManagerExtensions(customTrustManager)

	override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
		try {
			// Runs first, so a null or empty chain, or a chain with a user-added certificate,
			// fails before either trust manager is asked.
			rejectUserAddedCertificates(chain)
			systemTrustManager.checkClientTrusted(chain, authType)
			customTrustManager.checkClientTrusted(chain, authType)
		} catch (e: Exception) {
			throw CertificateException(e)
		}
	}

	override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
		try {
			rejectUserAddedCertificates(chain)
			systemTrustManager.checkServerTrusted(chain, authType)
			customTrustManager.checkServerTrusted(chain, authType)
		} catch (e: Exception) {
			throw CertificateException(e)
		}
	}

	override fun getAcceptedIssuers(): Array<X509Certificate?> {
		// Lists only the given certificates, not the system roots, although the system manager
		// must also accept each chain.
		return customTrustManager.acceptedIssuers
	}

	private fun rejectUserAddedCertificates(chain: Array<out X509Certificate>?) {
		require(chain != null) { "CustomCATrustManager: X509Certificate array is null" }
		require(!chain.isEmpty()) { "CustomCATrustManager: X509Certificate is empty" }

		chain.filter {
			trustExtensions.isUserAddedCertificate(it)
		}.firstOrNull()?.let {
			throw CertificateException("CustomCATrustManager: X509Certificate is user added! ${it.subjectDN}")
		}
	}

	private fun getSystemTrustManager(): X509TrustManager {
		try {
			val trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm())
			// A null keystore makes the factory use the platform's default trusted CAs.
			trustManagerFactory.init(null as KeyStore?)
			val trustManagers = trustManagerFactory.trustManagers
			check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
				"CustomCATrustManager: Unexpected default trust managers:" + Arrays.toString(trustManagers)
			}
			return trustManagers[0] as X509TrustManager
		} catch (e: GeneralSecurityException) {
			throw IllegalStateException("No System TLS", e) // The system has no TLS. Just give up.
		}
	}

	private fun createCustomTrustManager(certificates: List<Certificate>): X509TrustManager {
		require(certificates.isNotEmpty()) { "CustomCATrustManager: Expected non-empty set of trusted certificates" }

		val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
		// Loading with nulls creates an empty keystore, which then holds only the given
		// certificates, stored under their list index as the alias, such as "0" and "1".
		keyStore.load(null, null)
		certificates.forEachIndexed { index, certificate ->
			keyStore.setCertificateEntry(index.toString(), certificate)
		}

		val trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm())
		trustManagerFactory.init(keyStore)
		val trustManagers = trustManagerFactory.trustManagers
		check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
			"CustomCATrustManager: Unexpected default trust managers: ${Arrays.toString(trustManagers)}"
		}
		return trustManagers[0] as X509TrustManager
	}
}
