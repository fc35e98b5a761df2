/*
 * Turns a survey link request into a single survey result for the caller. It first fetches the
 * matching surveys. For each survey it then saves the survey's links to the given objects and
 * merges the stored answers from that save with the survey's items. A failed lookup becomes an
 * Error result, and a successful one becomes one Success with a LinkItem per survey. Everything
 * runs in Rx streams, so no work starts until the returned Observable is subscribed.
 */
package com.pritelor.library.feature.surveys.domain

import kotlin.collections.emptyMap
import com.pritelor.library.feature.surveys.version.LinkedObject
import com.pritelor.library.feature.surveys.answer.SurveyRepository as AnswerRepository
import com.pritelor.library.feature.surveys.answer.AnswerResult
import com.pritelor.library.feature.surveys.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.items.Survey
import com.pritelor.library.feature.surveys.items.SurveyLinkRequest
import com.pritelor.library.feature.surveys.items.SurveyRepository
import com.pritelor.library.feature.surveys.items.SurveyResult
import com.pritelor.library.feature.surveys.domain.SurveyResult as SurveyResultDTO
import com.pritelor.library.feature.surveys.submit.SubmitDTO
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * Holds no mutable state. The two repositories supply surveys and answers, and the transformer
 * decides how each survey item appears in the result.
 */
class SurveyLinkInteractor(
        private val surveyRepository: SurveyRepository,
        private val answerRepository: AnswerRepository,
        private val transformer: SurveyTransformer
) : SurveyLinkUseCase {

    /**
     * For each lookup result it emits one item: either a Success gathered by buildSurveyResults or
     * an Error wrapping the lookup's reason. Failures that the repositories raise as stream errors
     * are passed on as errors, not turned into Error results.
     */
    override fun submit(surveyLinkDTO: SurveyLinkDTO, linkedObjectDTOs: List<LinkedObjectDTO>): Observable<SurveyResultDTO> {
        // When the DTO has no linked object, the request carries null instead of failing.
        val linkedObject = surveyLinkDTO.linkedObject?.let { LinkedObject(it.type, it.id) }
        val request = SurveyLinkRequest(surveyLinkDTO.surveyType, surveyLinkDTO.linkType, linkedObject, surveyLinkDTO.linkParent)
        return surveyRepository
                .getSurvey(request)
                .toObservable()
                .flatMap { result ->
                    when (result) {
                        is SurveyResult.SurveyResultSuccess -> buildSurveyResults(result, linkedObjectDTOs)
                        is SurveyResult.Error -> buildErrorResult(result)
                    }
                }
    }

    private fun buildErrorResult(result: SurveyResult.Error): Observable<SurveyResultDTO> {
        return Observable.just(SurveyResultDTO.Error(result.reason))
    }

    /**
     * flatMap merges the per-survey streams, so the LinkItems may not follow the order of
     * result.surveys. toList waits for every survey, so an empty survey list gives a Success with
     * an empty list, and one failing survey fails the whole stream.
     */
    private fun buildSurveyResults(result: SurveyResult.SurveyResultSuccess, linkedObjects: List<LinkedObjectDTO>): Observable<SurveyResultDTO> {
        return Flowable
                .fromIterable(result.surveys)
                .flatMap { survey ->
                    answerRepository
                            .saveSurveyLinks(survey.id, linkedObjects.map { LinkedObject(it.type, it.id) })
                            .compose(buildAnswerTransformer(survey, linkedObjects))
                }
                .toList()
                .toObservable()
                .map(SuccessResultMapper)
    }

    // Combines the survey's items with the stored answers into a single LinkItem
    private fun buildAnswerTransformer(survey: Survey, linkedObjects: List<LinkedObjectDTO>) = object : FlowableTransformer<AnswerResult, LinkItem> {
        // Only the first stored answer inside the first Success is used, and other AnswerResult
        // kinds are skipped. If none is found, a blank answer with submitted false and no answers
        // is used instead. As a result, each survey whose save stream completes yields exactly one
        // LinkItem.
        override fun apply(upstream: Flowable<AnswerResult>): Flowable<LinkItem> {
            // Answers are keyed by surveyItemId, and a later answer with the same item ID replaces
            // an earlier one. If building the map fails, an empty map is used, so every item is
            // mapped as unanswered.
            return upstream
                    .filter(Predicate<AnswerResult> { it is AnswerResult.Success })
                    .cast(AnswerResult.Success::class.java)
                    .flatMap { Flowable.fromIterable(it.surveyAnswers) }
                    .first(SurveyAnswer(survey.id, linkedObjects.map { LinkedObject(it.type, it.id) }, false, emptyList()))
                    .toFlowable()
                    .flatMap { surveyAnswer ->
                        Flowable
                                .fromIterable(surveyAnswer.answers)
                                .toMap { it.surveyItemId }
                                .toFlowable()
                                .onErrorReturn { emptyMap() }
                                .map { answers ->
                                    survey.items.mapNotNull {
                                        // answers[it.id] is null for items with no stored answer.
                                        // Items for which mapItem returns null are dropped
                                        // by mapNotNull.
                                        transformer.mapItem(survey.id, linkedObjects, it, answers[it.id])
                                    }
                                }
                                .map {
                                    // The submitted flag comes from the chosen answer, so it is
                                    // false whenever the blank default answer was used.
                                    val submit = SubmitDTO(survey.id, linkedObjects, surveyAnswer.submitted)
                                    LinkItem(survey.id, survey.title, submit, it)
                                }
                    }
        }
    }

    /**
     * Adapts the wrapping step to an Rx Function so it can be passed to map; the list is wrapped
     * unchanged.
     */
    private object SuccessResultMapper : Function<List<LinkItem>, SurveyResultDTO.Success> {
        fun mapToSuccess(list: List<LinkItem>): SurveyResultDTO.Success {
            return SurveyResultDTO.Success(list)
        }

        override fun apply(list: List<LinkItem>): SurveyResultDTO.Success {
            return mapToSuccess(list)
        }
    }

}
