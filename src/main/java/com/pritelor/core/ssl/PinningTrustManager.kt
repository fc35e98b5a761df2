package com.pritelor.core.ssl

import android.util.Base64
import com.selbero.azimov.util.Hashing
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server only if the platform trusts its chain and one certificate of the chain has a
 * public key whose SHA-256 hash, in Base64, is the pin.
 */
class PinningTrustManager(private val sha256Pin: String,
                          private val issuers: Array<X509Certificate>,
                          private val trustManagers: List<X509TrustManager>) : X509TrustManager {

	override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
		for (manager in trustManagers) {
			manager.checkClientTrusted(chain, authType)
		}
	}

	override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
		if (chain == null || chain.isEmpty()) {
			throw CertificateException("No server certificate")
		}
		for (manager in trustManagers) {
			manager.checkServerTrusted(chain, authType)
		}
		val pinned = chain.any { certificate ->
			Base64.encodeToString(Hashing.sha256(certificate.publicKey.encoded), Base64.NO_WRAP) == sha256Pin
		}
		if (!pinned) {
			throw CertificateException("No certificate of the chain matches the pin")
		}
	}

	override fun getAcceptedIssuers(): Array<X509Certificate> = issuers
}
