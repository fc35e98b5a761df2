/*
 * ProxyRequestBuilder throws this when the cluster group cannot be resolved.
 */
package com.pritelor.proxy

class ProxyException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
