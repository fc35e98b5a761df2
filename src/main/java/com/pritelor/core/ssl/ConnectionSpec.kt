package com.pritelor.core.ssl

import javax.net.ssl.SSLSocket

/**
 * The TLS versions the app's connections may use: the secure ones that the socket supports.
 */
class ConnectionSpec {

	private val allowedProtocols = listOf("TLSv1.3", "TLSv1.2")

	/**
	 * Restricts the socket to the allowed protocols it supports; a socket that supports none of
	 * them is left as it is.
	 */
	fun apply(socket: SSLSocket) {
		val enabled = socket.supportedProtocols.filter { it in allowedProtocols }
		if (enabled.isNotEmpty()) {
			socket.enabledProtocols = enabled.toTypedArray()
		}
	}
}
