/*
 * Routes paths beginning with "/testing_show_all_pids" to a pipeline whose one action turns on
 * showing coming-soon pids in DebugSettings and confirms it with a toast. The "*" route returns
 * the context unchanged, so the settings change and the toast happen only in the pipeline action.
 */
package com.pritelor.k.route

import com.pritelor.core.product.DebugSettings
import com.pritelor.router.RoutingPipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.finished
import com.selbero.azimov.util.feedback.MessageFactory
import io.reactivex.Observable

/**
 * Route that turns on showing coming soon events.
 */
class ShowAllPidsRoute : PrefixedRoute(
        prefix = "/testing_show_all_pids",
        pipelines = listOf(
                RoutingPipeline(
                        pipelineName = "Show coming soon event pipeline",
                        actions = listOf(
                                RoutingAction("Set show coming soon to true") { routeContext ->
                                    val prefs: DebugSettings = DebugSettings.getInstance()
                                    /**
                                     * Nothing in this route sets the flag back to false.
                                     */
                                    prefs.setShowComingSoonPids(true)
                                    MessageFactory.createToast().setText("Now showing coming soon").show()

                                    /**
                                     * Emits a single finished context with no message, which ends
                                     * this pipeline.
                                     */
                                    Observable.just(routeContext.finished())
                                }
                        )
                )
        ),
        route = Route(
                pattern = "*",
                description = "Route to disable the coming soon restriction",
                lambda = { routeContext -> routeContext }
        )
)
