package com.pritelor.core.ssl

import android.content.res.AssetManager
import android.util.Base64
import com.pritelor.core.AppInfoSource
import com.selbero.azimov.util.Hashing
import java.security.cert.CertificateFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory

class SSLPinningRegistry(private val assetManager: AssetManager) : AppInfoSource {

	// Record of all pins
	private val pins = mutableSetOf<Pin>()

	// Cache of socket factories for pins
	private val socketFactories = mutableMapOf<Pin, SSLSocketFactory>()

	// Cache of hostname verifiers for pins
	private val hostnameVerifiers = mutableMapOf<Pin, HostnameVerifier>()

	override fun init() {
		// Known static assets
		addPin(Pin(
				hostname = "cdn.assets.company.example",
				assetFile = "certs/cdn.assets.company.example.pem",
				sha256 = *arrayOf("JbQbUG5JMJUoI6brnx0x3vZF6jilxsapbXGVfjhN8Fg=")
		))

		// Warning! This is a wildcard pin! The hash is used to validate certificates of other subdomains.
		addPin(Pin(
				hostname = "*.company.example",
				assetFile = "certs/*.company.example.pem",
				sha256 = *arrayOf(
						"Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
						"++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
						"grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="
				)
		))

		// Second wildcard cert pin
		addPin(Pin(
				hostname = "*.shortlink.example",
				assetFile = "certs/*.shortlink.example.pem",
				sha256 = *arrayOf(
						"lCppFqbkrlJ3EcVFAkeip0+44VaoJUymbnOaEUk7tEU="
				)
		))
	}

	fun addPin(pin: Pin) {
		// Pins are equal by hostname only, so adding a hostname again replaces the old pin and its
		// hashes instead of being ignored.
		pins.add(pin).takeIf { !it }?.let {
			pins.remove(pin)
			pins.add(pin)
			socketFactories.remove(pin)
			hostnameVerifiers.remove(pin)
		}
	}

	// An exact host pin wins; otherwise the last matching wildcard pin is used
	fun findPin(hostname: String): Pin? {
		var match: Pin? = null
		// mutableSetOf keeps insertion order, so the last matching wildcard is the most recently
		// added one.
		for (pin in pins) {
			if (!pin.matches(hostname)) {
				continue
			}
			match = pin
			if (!pin.isWildcard) {
				break
			}
		}
		return match
	}

	class Pin(
			val hostname: String,
			val assetFile: String,
			private vararg val sha256: String
	) {

		fun getHashes() = sha256

		val isWildcard: Boolean
			get() = hostname.startsWith("*")

		fun matches(hostname: String): Boolean {
			return when {
				isWildcard -> {
					val pos = hostname.indexOf('.')
					// Wildcard matches exactly one label, case-sensitively. E.g.
					// "*.company.example" (17) vs "api.company.example" (19): pos 3, 3 - 2 = 1,
					// then ".company.example" is compared; "a.b.company.example" gives 1 - 2 = -1
					// and fails.
					pos - (hostname.length - this.hostname.length) == 1 && hostname.regionMatches(pos, this.hostname, 1, this.hostname.length - 1, false)
				}
				else -> hostname == this.hostname
			}
		}

		/**
		 * Hostname alone decides equality and hash, which also keys both caches.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as Pin

			return hostname == other.hostname
		}

		override fun hashCode() = hostname.hashCode()
	}

	/**
	 * Built on first request for a pin and reused afterwards, so a hash mismatch only surfaces
	 * then, as IllegalStateException.
	 */
	fun getSocketFactory(pin: Pin): SSLSocketFactory {
		return socketFactories.getOrPut(pin) {
			buildSocketFactory(assetManager, pin.assetFile, *pin.getHashes())
		}
	}

	fun getHostnameVerifier(pin: Pin): HostnameVerifier {
		return hostnameVerifiers.getOrPut(pin) {
			PinnedHostnameVerifier(pin.hostname)
		}
	}

	private fun buildSocketFactory(assetManager: AssetManager,
	                               assetFileLocation: String,
	                               vararg sha256Pins: String): PinnedSocketFactory {

		// Get the certificates and convert them to a List
		val inStream = assetManager.open(assetFileLocation)
		val certFactory = CertificateFactory.getInstance("X.509")
		val certificates = inStream.use { certFactory.generateCertificates(it) }
		// The i-th certificate in the asset must hash to the i-th pin, so the pins are listed in
		// the file's certificate order.
		certificates.forEachIndexed { i, it ->
			// Validate sha pins
			val sha256pin = Base64.encodeToString(Hashing.sha256(it.publicKey.encoded), Base64.NO_WRAP)
			// Basic fail early!
			check(sha256pin == sha256Pins[i]) {
				"Invalid certificate! Found $sha256pin"
			}
		}

		// Create trust manager for certificates
		val trustManagers = CustomCaTrustManager(certificates.toList())

		return PinnedSocketFactory(arrayOf(trustManagers), SSLTrustFactory.getConnectionSpec())
	}
}
