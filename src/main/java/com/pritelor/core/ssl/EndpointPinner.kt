/*
 * Declares how an HTTP connection is bound to a pinned endpoint, with failures reported as
 * GeneralSecurityException.
 */
package com.pritelor.core.ssl

import android.net.Uri
import java.net.HttpURLConnection
import java.security.GeneralSecurityException

interface EndpointPinner {

	/**
	 * Pins endpoint to this connection
	 */
	@Throws(GeneralSecurityException::class)
	fun pinEndpoint(connection: HttpURLConnection, endpoint: Uri)
}
