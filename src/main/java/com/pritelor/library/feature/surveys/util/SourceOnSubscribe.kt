package com.pritelor.library.feature.surveys.util

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Passes the [FlowableEmitter] of each subscription to the [source] function.
 */
internal class SourceOnSubscribe<T>(private val source: (FlowableEmitter<T>) -> Unit) : FlowableOnSubscribe<T> {
    /**
     * Called once per subscription; anything the source throws reaches the subscriber as an error.
     */
    override fun subscribe(emitter: FlowableEmitter<T>) {
        source(emitter)
    }
}
