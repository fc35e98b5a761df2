package com.pritelor.router.data

import com.pritelor.router.result.RouteResult

/**
 * Results that pipeline stages return when they stop the routing.
 */
object RoutingResults {

    fun error(routingContext: RoutingContext, error: Throwable?): RoutingContext =
            routingContext.failed(error)

    /**
     * @param message why the routing was cancelled, kept under the data key "message"
     */
    fun cancel(routingContext: RoutingContext, message: String): RoutingContext =
            routingContext.withResult(RouteResult.Cancelled).withData(mapOf("message" to message))
}
