/*
 * Base fragment that renders a presenter's state stream while the fragment is started. onStart
 * subscribes to viewModel.state and calls render for each state on the main thread, and onStop
 * clears the subscription. Subclasses supply the presenter and render.
 */
package com.pritelor.contactme2

import com.pritelor.mvi.intent.MviIntent
import com.pritelor.mvi.presenter.MviPartialState
import com.pritelor.mvi.presenter.MviPresenter
import com.pritelor.mvi.presenter.MviState
import com.selbero.azimov.fragments.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

abstract class MviFragment<VM, I : MviIntent, S : MviState, PS : MviPartialState<S>> : BaseFragment() {

    private val disposables = CompositeDisposable()

    protected open val compositeDisposable: CompositeDisposable
        get() = disposables

    /**
     * The assigned view model for this view.
     */
    abstract val viewModel: MviPresenter<I, S, PS>

    override fun onStart() {
        super.onStart()
        compositeDisposable += viewModel
                .state
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    render(state)
                }
    }

    override fun onStop() {
        // Unlike dispose, clear disposes the current subscriptions but leaves the container
        // usable, so the next onStart can add to it again.
        compositeDisposable.clear()
        super.onStop()
    }

    /**
     * Render the current state
     */
    abstract fun render(state: S)

}
