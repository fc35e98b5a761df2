package com.pritelor.k.error

/**
 * Exception classes to represent signals moving through the routing system.
 */
sealed class RoutingSignals {

    /**
     * Objects, so each signal is one shared instance with no message or cause.
     */
    object StopSignal : Exception()

    object AbortSignal : Exception()
}
