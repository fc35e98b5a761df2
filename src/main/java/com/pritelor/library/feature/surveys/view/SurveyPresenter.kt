/*
 * Presenter that merges four view intents (loading, enabling, answers and submissions) into one
 * stream of SurveyViewState partial states. It folds them with scan into a SurveyActionListener
 * and renders each changed result on the main thread. Loading checks login first, then waits for
 * the repository sync to finish before it resolves the related surveys. A successful submit runs
 * loading again for the latest choice. attachView must set the view before bindIntents reads it,
 * and detachView clears the shared CompositeDisposable, which drops every subscription.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResult
import com.pritelor.library.feature.surveys.domain.SurveysModule
import com.pritelor.library.feature.surveys.domain.answer.AnswerResult
import com.pritelor.library.feature.surveys.submit.SubmitResult
import com.pritelor.library.feature.surveys.view.error.SurveyException
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyActionListener
import com.pritelor.library.feature.surveys.view.state.SurveyViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

internal class SurveyPresenter(private val component: SurveysAppComponent,
                      private val loginInteractor: SurveysModule,
                      private val transformer: SurveyMapper
) : BaseSurveyPresenter() {

    /**
     * Holds the merged subscription from bindIntents; detachView clears it, so each attach builds
     * a fresh pipeline.
     */
    private val disposables = CompositeDisposable()

    override fun attachView(view: SurveyView) {
        super.attachView(view)
        // Runs after super.attachView, because bindIntents reads view and subscribes nothing while
        // it is null.
        bindIntents()
    }

    override fun detachView() {
        super.detachView()
        disposables.clear()
    }

    fun bindIntents() {
        view?.let { surveyView ->
            val load = loadingIntent(surveyView.observeChoices())
            val toggle = toggleIntent(surveyView)
            val answers = answerIntent(surveyView)
            // A load of the latest choice only is passed in so a successful submit can run the
            // loading pipeline again.
            val submit = submitIntent(surveyView, loadingIntent(surveyView.observeChoices().take(1)))

            // scan emits this seed first, so the view renders a loading state before any intent
            // arrives.
            val seedState = SurveyActionListener(loading = true)

            // An error ends the merged stream and is rendered once as an error state, after which
            // no later intent is handled until bindIntents runs again.
            val disposable = Observable.merge(load, toggle, answers, submit)
                    .scan(seedState, BiFunction { seed: SurveyActionListener, partial: SurveyViewState -> partial.reduce(seed) })
                    .distinctUntilChanged()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { v: SurveyActionListener -> view?.render(v) }, Consumer { e: Throwable? -> view?.render(SurveyActionListener(error = e)) })

            disposables.add(disposable)
        }
    }

    /** Loads the related surveys for the linked object from the view's loading intent if the user is
     * logged in, otherwise emits [SurveyViewState.Toggled]. */
    private fun loadingIntent(choices: Observable<ChoiceViewModel>): Observable<SurveyViewState> =
            choices.replay(1).refCount().switchMap { choice: ChoiceViewModel ->
                loginInteractor.isLoggedIn().flatMap { login ->
                    if (login) loadRelatedSurveys(choice) else Observable.just(SurveyViewState.Toggled())
                }
            }

    private fun loadRelatedSurveys(choice: ChoiceViewModel): Observable<SurveyViewState> {
        val updateRepositoryUseCase = component.updateRepositoryUseCase()
        val relatedSurveyUseCase = component.relatedSurveyUseCase()

        val related = relatedSurveyUseCase.resolve(toLinkedObject(choice))
        // publish().autoConnect(2) starts the sync only once both remote.toObservable() and
        // relatedAfterUpdate have subscribed, so one sync run is shared by both.
        val remote = updateRepositoryUseCase.getSyncResult().publish().autoConnect(2)
        // related is subscribed only after the sync completes, and a failed sync makes this branch
        // fail too.
        val relatedAfterUpdate = remote.ignoreElements().andThen(related)
        // Sync results become states as they arrive, and the related-survey results follow after
        // the sync completes.
        val deliver = Observable.merge(remote.toObservable(), relatedAfterUpdate).map { toState(it) }

        // Loading is always emitted before any sync or survey state for this choice.
        return deliver.startWith(SurveyViewState.Loading())
    }

    private fun toLinkedObject(choice: ChoiceViewModel) = LinkedObjectDTO(choice.type, choice.id)

    /**
     * An Error without a reason still yields an error state, wrapping a generic SurveyException.
     */
    private fun toState(result: SurveyResult): SurveyViewState = when (result) {
        is SurveyResult.Success -> surveysOrEmpty(result)
        is SurveyResult.Error -> SurveyViewState.Error(result.reason ?: SurveyException("Unable to retrieve surveys from RelatedSurveyUseCase", Throwable()))
    }

    /**
     * For example, a success whose surveys map to zero items gives Empty, while three mapped items
     * give Surveys holding those three.
     */
    private fun surveysOrEmpty(result: SurveyResult.Success): SurveyViewState {
        val mapped = transformer.mapSurveys(result.surveys)
        return if (mapped.isEmpty()) {
            SurveyViewState.Empty()
        } else {
            SurveyViewState.Surveys(mapped)
        }
    }

    private fun submitIntent(surveyView: SurveyView, reloadAfterSubmit: Observable<SurveyViewState>): Observable<SurveyViewState> {
        val submitSurveyUseCase = component.submitSurveyUseCase()

        // Sharing through autoConnect(2) sends each submission once, and it connects only after
        // both success and triggerReload have subscribed through mergeWith.
        val observedSubmissions = surveyView.observeSubmit()
                .map { transformer.toSubmitDto(it) }
                .flatMap { submitSurveyUseCase.submit(it) }
                .publish()
                .autoConnect(2)

        // Each SubmitResult yields exactly one state, either SubmitSuccess with the mapped DTO or
        // Error wrapping the result's reason.
        val success = observedSubmissions.map {
            when (it) {
                is SubmitResult.Success -> {
                    val viewModel = transformer.toSubmitViewModel(it.submitSurveyDTO)
                    SurveyViewState.SubmitSuccess(viewModel)
                }
                is SubmitResult.Error -> {
                    SurveyViewState.Error(SurveyException("Unable to submit survey to SubmitSurveyUseCase", it.reason))
                }
            }
        }

        // Only a SubmitResult.Success passes, and it replaces any earlier reloadAfterSubmit
        // subscription with a new one so the survey list reflects the submission.
        val triggerReload = observedSubmissions.filter(Predicate { it is SubmitResult.Success }).switchMap { reloadAfterSubmit }

        // The success state and the reload both come from the same shared submission results.
        return success.mergeWith(triggerReload)
    }

    /** Emits [SurveyViewState.Toggled] each time the view reports that surveys were enabled */
    private fun toggleIntent(surveyView: SurveyView): Observable<SurveyViewState.Toggled> {
        // Emissions of false are dropped, so only enabling produces Toggled.
        return surveyView.observeEnabled().filter(Predicate { it }).map { SurveyViewState.Toggled() }
    }

    /** On each newly observed answer, send it to the answer use case and map the response into an
     * [AnswerViewModel] only if it was saved. Answers that cannot be converted, or whose result was
     * not a success, are turned into an empty observable and so leave the view state unchanged.
     */
    private fun answerIntent(surveyView: SurveyView): Observable<SurveyViewState.AnswerChanged> {
        // The use case is fetched once per bindIntents call and reused for every answer.
        val saveAnswerUseCase = component.saveAnswerUseCase()

        // A DTO conversion that returns null, or a non-success AnswerResult, yields no state.
        return surveyView.observeAnswers()
                .flatMap { vm: AnswerViewModel<*> ->
                    transformer.toDtoAnswer(vm)?.let { saveAnswerUseCase.submit(it).toObservable() } ?: Observable.empty()
                }
                .filter(Predicate { it is AnswerResult.Success })
                .cast(AnswerResult.Success::class.java)
                .flatMap { result -> result.answer.let { transformer.toViewAnswer(it)?.let { model -> Observable.just(model) } ?: Observable.empty() } }
                .map { vm -> SurveyViewState.AnswerChanged(vm, transformer) }
    }
}
