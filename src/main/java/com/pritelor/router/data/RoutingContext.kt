package com.pritelor.router.data

import com.pritelor.router.result.RouteResult

/**
 * What the router knows while routing a path: the path, the parameters it came with or that
 * stages added, data that stages hand on to each other, and the result so far. A context is never
 * changed; each stage returns a new one.
 */
class RoutingContext(
        val path: String,
        val params: Map<String, Any?> = emptyMap(),
        val data: Map<String, Any?> = emptyMap(),
        val result: RouteResult = RouteResult.Pending,
        val search: SearchMode = SearchMode.All) {

    /**
     * A context following the parent, with the given search mode and the given data added to the
     * parent's.
     */
    constructor(parent: RoutingContext,
                search: SearchMode = parent.search,
                data: Map<String, Any?> = emptyMap())
            : this(parent.path, parent.params, parent.data + data, parent.result, search)

    fun withParams(params: Map<String, Any?>): RoutingContext =
            RoutingContext(path, this.params + params, data, result, search)

    fun withData(data: Map<String, Any?>): RoutingContext =
            RoutingContext(path, params, this.data + data, result, search)

    fun withResult(result: RouteResult): RoutingContext =
            RoutingContext(path, params, data, result, search)

    /**
     * @return whether a stage failed or the user cancelled, so that no further stage runs
     */
    val isStopped: Boolean
        get() = result is RouteResult.Failure || result == RouteResult.Cancelled

    override fun toString(): String = "RoutingContext(path=$path, result=$result, params=${params.keys})"
}

/**
 * Marks the routing as done.
 *
 * @param message what was done, kept under the data key "message"
 */
fun RoutingContext.finished(message: String? = null): RoutingContext {
    val done = withResult(RouteResult.Success)
    return if (message == null) done else done.withData(mapOf("message" to message))
}

/**
 * Marks the routing as failed.
 */
fun RoutingContext.failed(error: Throwable? = null): RoutingContext =
        withResult(RouteResult.Failure(error))
