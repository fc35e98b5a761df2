package com.pritelor.mvi.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.contract.BaseContract
import com.pritelor.mvi.intent.MviIntent
import com.pritelor.mvi.presenter.MviPartialState
import com.pritelor.mvi.presenter.MviPresenter
import com.pritelor.mvi.presenter.MviViewState
import com.selbero.azimov.fragments.BaseFragment
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

abstract class MviListFragment<VM, I : MviIntent, S : MviViewState<VM>, PS : MviPartialState<S>>
    : BaseFragment(),
        BaseContract {

    abstract val viewModel: MviPresenter<I, S, PS>
    abstract fun findRecyclerView(view: View): RecyclerView
    abstract fun findEmptyView(view: View): EmptyView

    /**
     * Stores the scroll position of the list.
     */
    abstract fun saveScrollPosition(position: Int)

    abstract fun onItemsChanged()

    protected open lateinit var layoutManager: LinearLayoutManager
    /**
     * Never assigned here but read in onViewCreated(view, savedInstanceState), so a subclass must set it
     * before then or the lateinit read throws.
     */
    protected open lateinit var listViewAdapter: MviListAdapter<VM>
    protected open lateinit var recyclerView: RecyclerView
    protected open lateinit var emptyView: EmptyView

    /**
     * Holds the state subscription and every list-update subscription from showContent.
     */
    protected open val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = object : LinearLayoutManager(getContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.setAutoMeasureEnabled(true)

        recyclerView = findRecyclerView(view)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(listViewAdapter)
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)
        val decoration = DividerItemDecoration(recyclerView.context, layoutManager.getOrientation())
        recyclerView.addItemDecoration(decoration)

        emptyView = findEmptyView(view)
    }

    /**
     * Calls super, then adds the subscription for the view state.
     */
    override fun onStart() {
        super.onStart()
        // Every run of onStart() adds a new subscription. The BehaviorSubject replays the latest state,
        // so the view renders straight away.
        val stateSubscription = viewModel.state
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it -> render(it) }
        disposables += stateSubscription

    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveScrollPosition(layoutManager.findFirstVisibleItemPosition())
    }

    /**
     * Map viewState to the appropriate viewstate method, this then invokes the EmptyView methods appropriately.
     */
    protected open fun render(viewState: S) {
        // Order matters: loading wins over error, and error wins over items, so a state that has
        // both items and an error shows the error.
        when {
            viewState.isLoading -> showLoading()
            viewState.error != null -> showError()
            viewState.items.isEmpty() -> showEmpty()
            // Together with the previous branch this covers every list, so one of the four
            // branches always runs.
            viewState.items.isNotEmpty() -> showContent(viewState)
        }
    }

    /**
     * Show loading-state
     */
    protected open fun showLoading() {
        emptyView.setState(1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    /**
     * Show Empty-state
     */
    protected open fun showEmpty() {
        emptyView.setState(0)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    /**
     * Show Error-state
     */
    protected open fun showError() {
        emptyView.setState(-1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    /**
     * Show Content-state
     */
    protected open fun showContent(viewState: S) {
        // The empty view is reset to the same state showEmpty uses, even though it is hidden here.
        emptyView.setState(0)
        emptyView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)

        // Captured before updateItems so that the check in onComplete uses the value from before
        // the diff is applied.
        val positionBeforeListUpdate = layoutManager.findFirstVisibleItemPosition()

        val subscription = listViewAdapter.updateItems(viewState.items)
                .subscribeBy(
                        onError = { showError() },
                        onComplete = {
                            viewState.scrollPosition?.let {
                                // onItemsChanged runs only when the state carries a scroll
                                // position.
                                layoutManager.scrollToPosition(it)
                                onItemsChanged()
                            }
                            if (viewState.scrollPosition == null && positionBeforeListUpdate == 0) {
                                // Without a requested position, a list that was at the top stays at the top.
                                layoutManager.scrollToPosition(0)
                            }
                        }
                )
        // Each render with items adds one more subscription, which stays in disposables until
        // disposables.clear() runs in onStop().
        disposables += subscription
    }
}
