/*
 * Accepts a host only if OkHttp's standard check against the session passes and the host also
 * matches the pinned pattern, which may be a wildcard.
 */
package com.pritelor.core.ssl

import okhttp3.internal.tls.OkHostnameVerifier
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

class PinnedHostnameVerifier(private val pattern: String) : HostnameVerifier {
	override fun verify(hostname: String, session: SSLSession): Boolean {
		val verifier = OkHostnameVerifier.INSTANCE
		return verifier.verify(hostname, session) && verifier.verifyHostname(hostname, pattern)
	}
}
