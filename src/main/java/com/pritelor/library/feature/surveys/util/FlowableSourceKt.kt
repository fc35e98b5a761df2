package com.pritelor.library.feature.surveys.util

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import java.util.concurrent.Callable

/**
 * Create a [Flowable] that, on each subscription, passes a [FlowableEmitter] to the [source].
 * Emitted values are buffered ([BackpressureStrategy.BUFFER]) until the subscriber requests them.
 */
fun <T> sourceToFlowable(source: (FlowableEmitter<T>) -> (Unit)) : Flowable<T> =
        Flowable.defer(Callable {
            // Defer builds a new Flowable per subscription, so the source runs again for every
            // subscriber; the buffer is unbounded.
            Flowable.create(SourceOnSubscribe(source), BackpressureStrategy.BUFFER)
        })
