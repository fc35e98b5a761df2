/*
 * Routes paths beginning with "/debug" to the debug screen. Its catch-all "*" route returns the
 * context unchanged, and the pipeline's one action starts Debug_Activity and reports the context
 * as finished. match first applies the prefix check from PrefixedRoute, then fails even a matching
 * path once Loader.firstActivityRouted is set, so "/debug" only opens the screen before the first
 * activity has been routed.
 */
package com.pritelor.k.route

import android.content.Intent
import com.pritelor.router.RoutingPipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.debug.Debug_Activity
import io.reactivex.Observable

/**
 * Route to the Debug screen.
 */
class DebugRoute : PrefixedRoute(
        prefix = "/debug",
        pipelines = listOf(
                RoutingPipeline(
                        pipelineName = "Debug screen pipeline",
                        actions = listOf(
                                RoutingAction("Open the full debug screen") { routeContext ->
                                    val intent = Intent(Controller.getContext(), Debug_Activity::class.java)
                                    /**
                                     * CLEAR_TASK only takes effect together with NEW_TASK, so the
                                     * debug screen replaces any activities already in its task.
                                     */
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    Controller.getContext().startActivity(intent)

                                    Observable.just(routeContext.finished("Opened the debug screen"))
                                }
                        )
                )
        ),
        route =  Route(
                pattern = "*",
                description = "Routes to the debug screen",
                lambda = { routeContext -> routeContext }
        )
) {
    override fun match(routingContext: RoutingContext): RoutingContext {
        val context = super.match(routingContext)
        // For example, "/debug" passes the prefix check but still returns a failed context when
        // this flag is true.
        return if (Loader.firstActivityRouted) {
            context.failed()
        } else {
            context
        }

    }
}
