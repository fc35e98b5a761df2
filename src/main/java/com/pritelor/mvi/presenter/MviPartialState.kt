package com.pritelor.mvi.presenter

/**
 * A change of a screen's state, which an intent led to.
 */
abstract class MviPartialState<S : MviState> {

    /**
     * @return the state after the change
     */
    abstract fun reduce(previousState: S): S
}
