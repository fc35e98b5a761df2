package com.pritelor.router.result

/**
 * The outcome of routing a path.
 */
sealed class RouteResult {

    /**
     * Routing is still under way.
     */
    object Pending : RouteResult()

    object Success : RouteResult()

    /**
     * The user broke off the routing.
     */
    object Cancelled : RouteResult()

    data class Failure(val error: Throwable?) : RouteResult()
}
