package com.pritelor.k.error

/**
 * Exception that describes that some value in a [com.pritelor.router.data.RoutingContext]
 * is not in a valid state that could be used in this function.
 *
 * @property message the message describing why the state of the context is invalid.
 */
data class InvalidRoutingContextStateException(override val message: String, override val cause: Throwable? = null) : Exception(message, cause)
