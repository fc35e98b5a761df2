/*
 * Shows the surveys for one linked object and relays the user's choices, answers and submits as Rx
 * streams. onCreate resolves the components and builds the linked object from navigation
 * arguments, onViewCreated sets up the list and empty view, and onActivityCreated pushes the
 * linked object into the choices subject and reads any saved scroll position. render, given a view
 * state, shows either one empty-view state or the list. From the login empty state, a
 * sync-and-prompt call either re-sends the linked object or pushes true into the enabled stream.
 */
package com.pritelor.library.feature.surveys.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.fragment.BasePresenterFragment
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.Product
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.domain.SurveysModule
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitItem
import com.pritelor.library.feature.surveys.view.model.SurveyItem
import com.pritelor.library.feature.surveys.view.state.SurveyActionListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.AppUtil
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Lists the surveys linked to an object and lets the user answer and submit them.
 */
internal open class SurveyFragment : BasePresenterFragment<SurveyView, BaseSurveyPresenter>(), SurveyView {

    private lateinit var surveysComponent: SurveysComponent
    private lateinit var surveysAppComponent: SurveysAppComponent

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var emptyView: EmptyView
    private val surveyAdapter: SurveyAdapter = SurveyAdapter()
    private val LAST_ITEM_POSITION_KEY = "SurveyFragment.RecyclerView.LastItemPosition"
    private val NO_POSITION = RecyclerView.NO_POSITION
    /**
     * Holds a scroll target restored from saved state until the first showSurveys call that can
     * use it; NO_POSITION means nothing is pending.
     */
    private var pendingScrollPosition : Int = NO_POSITION

    /**
     * Set only when navigation is non-null; emitLinkedObject reads it in onActivityCreated, so
     * without navigation it stays unset and that read throws.
     */
    private lateinit var linkedObject: ChoiceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both components are set before super.onCreate and before anything else here, because
        // providePresenter and bindEmptyView read them.
        surveysComponent  = Product.getInstance().getScreen(SurveysComponent::class.java)
        surveysAppComponent  = Product.getInstance().getComponent(SurveysAppComponent::class.java)
        super.onCreate(savedInstanceState)

        navigation?.let {
            val type = it.getString("obj_types")
            val id = it.getString("id")

            // Empty arguments fall back to defaults: obj_types "" and id "42" give a choice of
            // type "event" with id "42", and an empty id takes the id of the app info snapshot.
            linkedObject = ChoiceViewModel(
                    if (type.isEmpty()) "event" else type,
                    if (id.isEmpty()) Product.getInstance().getComponent(AppInfoProvider::class.java).getSnapshot().getId() else id
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_survey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context)
        layoutManager.setAutoMeasureEnabled(true)
        layoutManager.findFirstVisibleItemPosition()

        recyclerView = view.findViewById<View>(R.id.rv_surveys) as RecyclerView
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(surveyAdapter)
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)

        recyclerView.addItemDecoration(DividerItemDecoration(requireContext()))

        emptyView = view.findViewById<View>(R.id.ev_surveys) as EmptyView
        bindEmptyView()

    }

    /**
     * Configures three empty-view modes by number: 0 for no surveys, -1 for errors and 2 for
     * login, the last with an icon and a button wired to emptyActionListener. The show methods
     * select these same numbers through setState; state 1, used for loading, gets no configuration
     * here.
     */
    private fun bindEmptyView() {
        val config = surveysComponent.getConfig()
        EmptyView.Builder.forView(emptyView)
                .setMode(0)
                .setTitle(config.emptyViewEmptyTitle)
                .setSubtitle(config.emptyViewEmptySubtitle)
                .build()
        EmptyView.Builder.forView(emptyView)
                .setMode(-1)
                .setTitle(config.emptyViewErrorTitle)
                .setSubtitle(config.emptyViewErrorSubtitle)
                .build()
        EmptyView.Builder.forView(emptyView)
                .setMode(2)
                .setIcon(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_survey_default) })
                .setTitle(config.emptyViewLoginTitle)
                .setSubtitle(config.emptyViewLoginSubtitle)
                .setButton(emptyActionListener, config.emptyViewLoginCallToAction)
                .build()
    }

    /**
     * Presenter and view creation go through the open provide methods, so a subclass can replace
     * either one.
     */
    override fun createPresenter(): BaseSurveyPresenter? = providePresenter()

    override fun createView(): SurveyView {
        return provideView()
    }

    protected open fun provideView(): SurveyView = this

    protected open fun providePresenter(): BaseSurveyPresenter =
            SurveyPresenter(surveysAppComponent, SurveysModule(), SurveyMapper(surveysComponent.getConfig()))

    /**
     * A BehaviorSubject keeps the last linked object and replays it to any later subscriber, so
     * the emit in onActivityCreated is not lost to one that subscribes afterwards.
     */
    private val choices: BehaviorSubject<ChoiceViewModel> = BehaviorSubject.create()
    /**
     * Only ever receives true, from the login error and cancel callbacks.
     */
    private val enabled: BehaviorSubject<Boolean> = BehaviorSubject.create()

    override fun observeChoices(): Observable<ChoiceViewModel> {
        // Each stream exposed here is shifted to the io scheduler, so subscribers receive values
        // off the thread that emitted them.
        return choices.observeOn(Schedulers.io())
    }

    override fun observeEnabled(): Observable<Boolean> {
        return enabled.observeOn(Schedulers.io())
    }

    override fun observeAnswers(): Observable<AnswerViewModel<*>> {
        return surveyAdapter.getAnswers().observeOn(Schedulers.io())
    }

    override fun observeSubmit(): Observable<SubmitItem> {
        return surveyAdapter.getSubmits().observeOn(Schedulers.io())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        emitLinkedObject()
        
        // With no saved state this resolves to NO_POSITION; a saved first-visible position of 0 is
        // later ignored by showSurveys.
        pendingScrollPosition = savedInstanceState?.getInt(LAST_ITEM_POSITION_KEY, NO_POSITION) ?: NO_POSITION
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves the first visible row, which becomes pendingScrollPosition when the fragment is
        // restored.
        outState.putInt(LAST_ITEM_POSITION_KEY, layoutManager.findFirstVisibleItemPosition())
    }

    override fun onDestroyView() {
        super.onDestroyView()

        surveyAdapter.dispose()
    }

    override fun render(viewState: SurveyActionListener) {
        // Branches are checked in order and the first match wins: a state that is both loading and
        // in error shows loading, and the empty-state flag beats everything else.
        when {
            viewState.isEmptyState() -> showEmptyState()
            viewState.isLoading() -> showLoadingState()
            viewState.error() != null -> showErrorState()
            viewState.items().isEmpty() -> showNoSurveys()
            viewState.items().isNotEmpty() -> showSurveys(viewState.items())
        }
    }

    private fun emitLinkedObject() {
        choices.onNext(linkedObject)
    }

    private fun showEmptyState() {
        emptyView.setState(2)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showLoadingState() {
        emptyView.setState(1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showErrorState() {
        emptyView.setState(-1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showNoSurveys() {
        emptyView.setState(0)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showSurveys(surveys: List<SurveyItem>) {
        emptyView.setState(0)
        emptyView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)
        // NO_POSITION (-1) and 0 are skipped. Resetting right away keeps later renders from
        // scrolling again. The scroll waits until the adapter holds the restored position.
        if (pendingScrollPosition > 0) {
            val position = pendingScrollPosition
            pendingScrollPosition = NO_POSITION
            // Registered before updateItems, so a change notice sent by that call already reaches
            // it.
            surveyAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() = scrollWhenReady()
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = scrollWhenReady()
                private fun scrollWhenReady() {
                    // Example: restored position 5; an update to 3 items leaves the observer
                    // waiting, and a later one with 8 items scrolls row 5 to the top and
                    // unregisters it.
                    if (surveyAdapter.itemCount > position) {
                        layoutManager.scrollToPositionWithOffset(position, 0)
                        surveyAdapter.unregisterAdapterDataObserver(this)
                    }
                }
            })
        }
        surveyAdapter.updateItems(surveys)
    }

    /**
     * Initialized at construction, before onViewCreated calls bindEmptyView, so the login button
     * gets a non-null listener even though the property is declared further down.
     */
    private val emptyActionListener: View.OnClickListener = View.OnClickListener {
        AttendeeApi.getInstance().syncThenPrompt(getActivity(), createSyncListener())
    }

    private fun createSyncListener() : AttendeeApi.LoginResultListener {
        // Each callback moves to the main thread before touching a subject. Any result, whether
        // success is true or false, re-emits the linked object; error and cancel instead push true
        // into enabled.
        return object : AttendeeApi.LoginResultListener {
            override fun onResult(success: Boolean) {
                AppUtil.runOnMainThread {
                    emitLinkedObject()
                }
            }

            override fun onError() {
                AppUtil.runOnMainThread {
                    enabled.onNext(true)
                }
            }

            override fun onCancelled() {
                AppUtil.runOnMainThread {
                    enabled.onNext(true)
                }
            }

        }
    }
}
