package com.pritelor.k.route

import com.pritelor.router.Pipeline
import com.pritelor.router.RouteScope
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.SearchMode
import com.pritelor.router.data.failed

/**
 * Route scope whose routes share a prefix.
 * A path matches this scope when it starts with the prefix.
 *
 * Note that prefixes start with a "/" like "/posts"
 */
open class PrefixedRoute (
        /**
         * The prefix for this routes patterns
         */
        prefix: String,
        pipelines: List<Pipeline> = listOf(),
        route: Route) : RouteScope(
        prefix = prefix,
        pipelines = pipelines,
        routes = listOf(route)
) {

    /**
     * On a match, returns a new context with search mode None. That context holds this scope and a
     * list copy of its routes under the scoped keys.
     */
    override fun match(routingContext: RoutingContext): RoutingContext {
        // This is a plain string prefix test, so "/debugger" also starts with "/debug" and
        // matches.
        if (!routingContext.path.startsWith(prefix)) {
            /* the path does not start with the expected prefix, this route cannot match */
            return routingContext.failed(Throwable("could not find match for path"))
        }

        // enter this scope and keep its routes in the context data
        return RoutingContext(routingContext, search = SearchMode.None, data = hashMapOf(
                RouteScope.SCOPED_KEY to this,
                RouteScope.SCOPED_ROUTES_KEY to routes.toList()
        ))
    }
}
