package com.pritelor.router

import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable

/**
 * Stages that a scope runs on a path it takes, before its route.
 */
interface Pipeline {

    /**
     * @return the context after the last stage that ran
     */
    fun process(routingContext: RoutingContext): Observable<RoutingContext>
}
