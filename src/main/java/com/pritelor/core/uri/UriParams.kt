/*
 * Reads query parameters from a Uri that may lack a scheme, by reparsing it with a placeholder
 * scheme prepended.
 */
package com.pritelor.core.uri

import android.net.Uri

object UriParams {

    // A placeholder scheme makes Uri treat scheme-less input as a hierarchical URI
    private fun prependScheme(uri: Uri): Uri {
        return Uri.parse("abc://${uri.toString()}")
    }

    fun getQueryParameters(uri: Uri): Map<String, String?> {
        val uriWithScheme = prependScheme(uri)
        if (!uriWithScheme.isOpaque) {
            val keys = uriWithScheme.queryParameterNames
            // getQueryParameter returns the first decoded value, so ?a=1&a=2 maps a to 1.
            return keys.associate {
                it to uriWithScheme.getQueryParameter(it)
            }
        }
        return emptyMap()
    }

    fun getQueryParameter(
        uri: Uri,
        parameterName: String
    ): String? {
        val uriWithScheme = prependScheme(uri)
        if (!uriWithScheme.isOpaque) {
            return uriWithScheme.getQueryParameter(parameterName)
        }
        return null
    }
}
