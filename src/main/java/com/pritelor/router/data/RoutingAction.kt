package com.pritelor.router.data

import io.reactivex.Observable

/**
 * One stage of a pipeline.
 *
 * @param description what the stage does
 * @param action the stage: it emits the context for the next stage
 */
class RoutingAction(
        val description: String,
        val action: (RoutingContext) -> Observable<RoutingContext>)
