package com.pritelor.router

import com.pritelor.k.error.PipelineStageFailedException
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingResults
import io.reactivex.Observable

/**
 * Runs its actions one after the other; a stage that fails or cancels stops the rest.
 */
class RoutingPipeline(
        val pipelineName: String,
        val actions: List<RoutingAction>) : Pipeline {

    override fun process(routingContext: RoutingContext): Observable<RoutingContext> {
        var stream = Observable.just(routingContext)
        for (action in actions) {
            stream = stream.concatMap { context ->
                if (context.isStopped) {
                    Observable.just(context)
                } else {
                    // a stage that errors fails the routing with the stage named
                    action.action(context).takeLast(1).onErrorReturn { error ->
                        RoutingResults.error(context, PipelineStageFailedException(
                                "$pipelineName: ${action.description} failed", error))
                    }
                }
            }
        }
        return stream
    }
}
