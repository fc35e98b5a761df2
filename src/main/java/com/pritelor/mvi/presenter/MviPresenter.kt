/*
 * Turns dispatched intents into a stream of view states. Each intent, starting with initialIntent,
 * is mapped to partial states, and each partial state is folded onto the previous state. The
 * pipeline starts on the first read of state and is disposed when the ViewModel is cleared.
 */
package com.pritelor.mvi.presenter

import androidx.lifecycle.ViewModel
import com.pritelor.mvi.intent.MviIntent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

abstract class MviPresenter<I : MviIntent, S : MviState, PS : MviPartialState<S>> : ViewModel() {

    protected abstract val initialIntent: I
    protected abstract val initialState: S

    protected abstract fun mapIntent(intent: I): Observable<PS>

    protected open val intentSubject: BehaviorSubject<I> = BehaviorSubject.create<I>()

    private var stateSubscription: Disposable? = null

    val state: BehaviorSubject<S> by lazy {
        val stateSubject = BehaviorSubject.create<S>()
        // Intents dispatched before state is first read are not queued; the default
        // BehaviorSubject replays only the latest one after initialIntent.
        intentSubject
                .startWith(initialIntent)
                .flatMap { intent -> mapIntent(intent) }
                .scan(initialState, BiFunction { previousState: S, partialState: PS ->
                    partialState.reduce(previousState)
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { stateSubscription = it }
                .subscribeWith(stateSubject)
        stateSubject
    }

    fun dispatch(intent: I) {
        intentSubject.onNext(intent)
    }

    override fun onCleared() {
        stateSubscription?.dispose()
        super.onCleared()
    }
}
