package com.pritelor.router

import android.net.Uri
import com.pritelor.core.AppInfoSource
import com.pritelor.k.error.RouteMatchNotFoundException
import com.pritelor.k.route.DebugRoute
import com.pritelor.k.route.FirstScreenRoute
import com.pritelor.k.route.ShowAllPidsRoute
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.failed
import com.pritelor.router.data.finished
import com.pritelor.router.result.RouteResult
import com.selbero.azimov.t.Nav
import com.selbero.azimov.util.Logger
import io.reactivex.Observable

/**
 * Routes the app's deep links. Each scope is tried in turn; the first that takes the path runs
 * its pipelines and then the first of its routes that matches the rest of the path.
 */
class DeepLinkRouter : AppInfoSource, Router {

    private val tag = "DeepLinkRouter"

    /**
     * Links that name an event: the event is looked up, checked, selected and logged in to.
     */
    private val eventScope = object : RouteScope(
            prefix = "/",
            pipelines = listOf(RoutingPipeline(
                    pipelineName = "Event pipeline",
                    actions = listOf(
                            EventRoutes.currentEventAction(),
                            EventRoutes.checkEventExists(),
                            EventRoutes.checkEventComing(),
                            EventRoutes.deselectEvent(),
                            EventRoutes.checkLoginRequired(),
                            EventRoutes.selectEvent()))),
            routes = listOf(Route(
                    pattern = "*",
                    description = "Routes to the event",
                    lambda = { routingContext -> routingContext }))) {

        override fun match(routingContext: RoutingContext): RoutingContext =
                if (routingContext.params["eventCode"] == null) {
                    routingContext.failed(RouteMatchNotFoundException("No event code in the link"))
                } else {
                    super.match(routingContext)
                }
    }

    private val scopes: List<RouteScope> = listOf(
            DebugRoute(),
            ShowAllPidsRoute(),
            FirstScreenRoute(),
            eventScope)

    override fun route(routingContext: RoutingContext, callback: (RoutingContext) -> Unit) {
        for (scope in scopes) {
            val scoped = scope.match(routingContext)
            if (scoped.result is RouteResult.Failure) {
                continue
            }

            // the rest of the path below the scope's prefix picks the route
            val rest = routingContext.path.removePrefix(scope.prefix)
            for (route in scope.routes) {
                val variables = route.match(rest) ?: continue
                run(scope, route, scoped.withParams(variables), callback)
                return
            }
        }
        // a link to one of the app's own screens needs no route: the Loader opens it as it is
        if (Nav(Uri.parse(routingContext.path)).hasClassName()) {
            callback(routingContext.finished())
            return
        }
        callback(routingContext.failed(
                RouteMatchNotFoundException("Could not find a route for " + routingContext.path)))
    }

    /**
     * Fills in the link's query parameters and its path as "rawPath" before routing.
     */
    override fun route(path: String, params: Map<String, Any?>, callback: (RoutingContext) -> Unit) {
        val uri = Uri.parse(path)
        val routePath = if (uri.path.isNullOrEmpty()) "/" else uri.path!!
        val allParams = HashMap<String, Any?>(params)
        if (!uri.isOpaque) {
            for (name in uri.queryParameterNames) {
                allParams[name] = uri.getQueryParameter(name)
            }
        }
        allParams["rawPath"] = routePath
        route(RoutingContext(routePath, allParams), callback)
    }

    private fun run(scope: RouteScope, route: Route, routingContext: RoutingContext,
                    callback: (RoutingContext) -> Unit) {
        var stream = Observable.just(routingContext)
        for (pipeline in scope.pipelines) {
            stream = stream.concatMap { context ->
                if (context.isStopped) Observable.just(context) else pipeline.process(context).takeLast(1)
            }
        }
        stream.map { context ->
            val routed = if (context.isStopped) context else route.lambda(context)
            if (routed.result == RouteResult.Pending) routed.finished() else routed
        }.lastElement().subscribe({ context ->
            Logger.debug(tag, "Routed " + routingContext.path + ": " + context.result)
            callback(context)
        }, { error ->
            callback(routingContext.failed(error))
        }, {
            callback(routingContext.failed(
                    RouteMatchNotFoundException("Routing of " + routingContext.path + " gave no result")))
        })
    }
}
