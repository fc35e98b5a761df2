/*
 * Every createSocket overload hands its arguments to a delegate factory taken from a TLS context,
 * then passes the new socket through configure, so every socket this factory returns has had its
 * protocols narrowed by the one ConnectionSpec. The cipher-suite queries answer with the
 * delegate's lists unchanged.
 */
package com.pritelor.core.ssl

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * Creates TLS sockets that trust what the given trust managers trust (the platform's when there
 * are none) and use the protocols of the connection spec.
 */
class PinnedSocketFactory(trustManagers: Array<TrustManager>?,
                          private val connectionSpec: ConnectionSpec) : SSLSocketFactory() {

	/**
	 * The context is built once per factory, so all its sockets share these trust managers; if the
	 * TLS context cannot be obtained or initialised, the constructor throws.
	 */
	private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").run {
		init(null, trustManagers, null)
		socketFactory
	}

	override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

	override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

	/**
	 * This overload layers TLS over the already connected socket s; with autoClose set, closing
	 * the TLS socket also closes s.
	 */
	override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
			configure(delegate.createSocket(s, host, port, autoClose))

	override fun createSocket(host: String?, port: Int): Socket =
			configure(delegate.createSocket(host, port))

	override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
			configure(delegate.createSocket(host, port, localHost, localPort))

	override fun createSocket(host: InetAddress?, port: Int): Socket =
			configure(delegate.createSocket(host, port))

	override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
			configure(delegate.createSocket(address, port, localAddress, localPort))

	/**
	 * A socket that is not an SSLSocket is returned untouched. For an SSLSocket, the protocols are
	 * narrowed before the caller does its first I/O, so the handshake uses only the protocols
	 * allowed here.
	 */
	private fun configure(socket: Socket): Socket {
		if (socket is SSLSocket) {
			connectionSpec.apply(socket)
		}
		return socket
	}
}
