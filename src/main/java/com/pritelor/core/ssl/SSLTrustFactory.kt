/*
 * Holds the platform's default X509 trust managers and their accepted issuers, gathered once when
 * the object is first used, and builds pinned socket factories from them. A single ConnectionSpec
 * is created lazily and shared by every factory it builds.
 */
package com.pritelor.core.ssl

import com.selbero.azimov.util.Logger
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.KeyStoreException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SSLTrustFactory {
	private const val TAG = "SSLTrustFactory"

	private val trustManagers: MutableList<X509TrustManager> = mutableListOf()
	private val connectionSpecHolder: Lazy<ConnectionSpec> = lazy { ConnectionSpec() }
	private var acceptedIssuers: Array<X509Certificate> = arrayOf()

	init {
		try {
			// If getInstance or init throws, no manager is added and the accepted issuers stay
			// empty.
			val trustManagerFactory = TrustManagerFactory.getInstance("X509")
			trustManagerFactory.init(null as KeyStore?)
			val managers = trustManagerFactory.trustManagers

			val associatedCerts = mutableListOf<X509Certificate>()
			managers.forEach { tm ->
				if (tm is X509TrustManager) {
					associatedCerts.addAll(tm.acceptedIssuers)
					trustManagers.add(tm)
				}
			}
			acceptedIssuers = associatedCerts.toTypedArray()
		} catch (e: NoSuchAlgorithmException) {
			Logger.debug(TAG, e.message)
			acceptedIssuers = emptyArray()
		} catch (e: KeyStoreException) {
			Logger.debug(TAG, e.message)
			acceptedIssuers = emptyArray()
		}

	}

	/**
	 * Returns trust managers pinned to the given hash, or null when the hash is blank;
	 * throws when they can't be created
	 */
	private fun buildTrustManagers(sha256Pin: String?): Array<TrustManager>? {
		// A null, empty or whitespace-only pin yields null, which is passed straight to
		// PinnedSocketFactory; any error while building the manager is rethrown as a
		// KeyManagementException.
		return sha256Pin?.takeIf { it.isNotBlank() }?.let {
			try {
				arrayOf<TrustManager>(PinningTrustManager(it, acceptedIssuers, trustManagers))
			} catch (e: Exception) {
				Logger.error(TAG, "getTrustManagers", e)
				throw java.security.KeyManagementException("getTrustManagers", e)
			}
		}
	}

	@Throws(java.security.KeyManagementException::class, NoSuchAlgorithmException::class)
	fun createSocketFactory(sha256Pin: String?): SSLSocketFactory {
		return PinnedSocketFactory(buildTrustManagers(sha256Pin), getConnectionSpec())
	}

	/**
	 * The lazy holder creates the spec on the first call and returns that same instance
	 * afterwards.
	 */
	fun getConnectionSpec() = connectionSpecHolder.value
}
