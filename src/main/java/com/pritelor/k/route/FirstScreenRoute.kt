package com.pritelor.k.route

import android.net.Uri
import com.pritelor.router.EventRoutes
import com.pritelor.router.RoutingPipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.k.error.RouteMatchNotFoundException
import com.selbero.azimov.t.Nav

/**
 * Route that gets the first screen defined for the app.
 */
class FirstScreenRoute : PrefixedRoute (
        prefix = "/first-screen",
        pipelines = listOf(FirstScreenRoute.firstScreenPipeline),
        route = FirstScreenRoute.firstScreenRoute
) {
    companion object {
        private val firstScreenPipeline = RoutingPipeline(
                pipelineName = "Get First Screen Pipeline",
                actions = listOf(
                        EventRoutes.openFragmentAction()
                )
        )

        /**
         * The "*" pattern accepts any path under the prefix. firstScreenAction alone decides
         * whether the route succeeds.
         */
        private val firstScreenRoute = Route(
                pattern = "*",
                description = "First Screen Route",
                lambda = ::firstScreenAction
        )

        /**
         * Method that takes the routing context, retrieves the first screen from the destination data, and wraps it in the context for the next stage of the pipeline.
         */
        private fun firstScreenAction(routingContext: RoutingContext): RoutingContext {
            // A missing key, or a URI whose Nav has no fragment, falls through to the same
            // RouteMatchNotFoundException.
            if (routingContext.data.containsKey("firstScreenUri")) {
                // A value under this key that is not a String throws ClassCastException here
                // instead of failing the context.
                val firstScreenUri = routingContext.data["firstScreenUri"] as String
                val nav = Nav(Uri.parse(firstScreenUri))
                if(nav.buildFragment() != null) {
                    // The fragment is handed on under "fragment" for openFragmentAction in the
                    // pipeline.
                    return routingContext.withData(mapOf("fragment" to nav.buildFragment())).finished()
                }
            }
            return routingContext.failed(RouteMatchNotFoundException("Could not find first screen."))
        }
    }
}
