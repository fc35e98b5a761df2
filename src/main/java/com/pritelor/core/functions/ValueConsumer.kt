package com.pritelor.core.functions

/**
 * Consumes two values
 */
interface ValueConsumer<A, T> {
    /**
     * Both values are passed together in one call, and nothing is returned.
     */
    fun accept(a: A, t: T)
}
