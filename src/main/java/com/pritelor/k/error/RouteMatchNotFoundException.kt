package com.pritelor.k.error

/**
 * Exception that describes that a match could not be found for this route context.
 *
 * @property message the message describing why the match could not be found.
 */
data class RouteMatchNotFoundException(override val message: String, override val cause: Throwable? = null) : Exception(message, cause)
