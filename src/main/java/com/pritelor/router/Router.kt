package com.pritelor.router

import com.pritelor.router.data.RoutingContext

/**
 * Routing functionality for the application.
 *
 */
public interface Router {

  /**
   * Route the specified routing context.
   */
  fun route(routingContext: RoutingContext,
                     callback: (RoutingContext) -> Unit)

  /**
   * Route a path to the specified routing context.
   */
  fun route(path: String,
            params: Map<String, Any?>,
            callback: (RoutingContext) -> Unit)
}
