package com.pritelor.router

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.SearchMode

/**
 * A group of routes under a path prefix, with the pipelines run before any of its routes.
 */
open class RouteScope(
        val prefix: String,
        val pipelines: List<Pipeline>,
        val routes: List<Route>) {

    /**
     * Takes the path: returns a context in this scope, which holds the scope and its routes under
     * the scoped keys and ends the search. A scope that cannot take the path returns a failed
     * context instead.
     */
    open fun match(routingContext: RoutingContext): RoutingContext =
            RoutingContext(routingContext, search = SearchMode.None, data = hashMapOf(
                    SCOPED_KEY to this,
                    SCOPED_ROUTES_KEY to routes.toList()
            ))

    companion object {
        const val SCOPED_KEY = "com.pritelor.router.scope"
        const val SCOPED_ROUTES_KEY = "com.pritelor.router.scope.routes"
    }
}
