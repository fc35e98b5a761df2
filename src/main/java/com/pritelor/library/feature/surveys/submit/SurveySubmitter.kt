/*
 * Submits a survey only when local synchronisation reports no failures; otherwise it reports those
 * failures and stops. When sync is clean, the survey's links are saved, the answers returned by
 * that save are uploaded, and the record is rebuilt from the first uploaded answer. Failures that
 * the repository reports as AnswerResult.Error become SubmitResult.Error values instead of ending
 * the stream.
 */
package com.pritelor.library.feature.surveys.submit

import com.pritelor.library.feature.surveys.domain.SurveyResult
import com.pritelor.library.feature.surveys.domain.UpdateLocalUseCase
import com.pritelor.library.feature.surveys.version.LinkedObject
import com.pritelor.library.feature.surveys.answer.AnswerResult
import com.pritelor.library.feature.surveys.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.answer.SurveyRepository
import io.reactivex.Observable
import io.reactivex.functions.Function

class SurveySubmitter(private val updateLocalUseCase: UpdateLocalUseCase,
                      private val answerRepository: SurveyRepository,
                      private val submitDTOTransformer: SubmitDtoFactory) : SubmitHandler {

    override fun submit(submitSurveyDTO: SubmitDTO): Observable<SubmitResult> {
        // Only the type and id of each linked object are carried over into the repository's
        // LinkedObject.
        val linkedObjects = submitSurveyDTO.linkedObjects
                .map { LinkedObject(it.type, it.id) }

        // This chain is only assembled here. It runs when switchIfEmpty subscribes to it, so
        // nothing is saved while local failures exist.
        val upload = answerRepository.saveSurveyLinks(submitSurveyDTO.surveyId, linkedObjects)
                .toObservable()
                .map(EmptyAnswersGuard)
                .concatMap {
                    // An error from saving the links becomes a single Error, and no upload is
                    // attempted.
                    when (it) {
                        is AnswerResult.Success -> answerRepository.uploadAnswers(it.surveyAnswers)
                                .toObservable()
                                .map {
                                    // The upload's own outcome decides the final result, and a
                                    // successful upload is merged with the submitted record.
                                    when (it) {
                                        is AnswerResult.Success -> mergeWithLocal(it, submitSurveyDTO)
                                        is AnswerResult.Error -> SubmitResult.Error(it.reason)
                                    }
                                }

                        is AnswerResult.Error -> Observable.just(SubmitResult.Error(it.reason))
                    }
                }

        // Local update failures are reported first; the upload only runs when there are none
        return updateLocalUseCase.getSyncResult()
                .toList()
                .toObservable()
                .concatMap(FailuresToResults)
                .switchIfEmpty(upload)
    }

    /**
     * Uses only the first uploaded answer: its survey id and submitted flag replace those in the
     * DTO, while the DTO's linked objects are kept. If the upload returned no answers, the DTO is
     * reported unchanged.
     */
    private fun mergeWithLocal(result: AnswerResult.Success, submitDTO: SubmitDTO): SubmitResult.Success {
        val answer: SurveyAnswer? = result.surveyAnswers.firstOrNull()

        return answer?.let {
            val answerMerge = submitDTOTransformer.buildSubmitDTO(it.surveyId, submitDTO.linkedObjects, it)
            SubmitResult.Success(answerMerge)
        } ?: SubmitResult.Success(submitDTO)
    }

    /**
     * toList always emits, even an empty list. An empty list yields no results and lets
     * switchIfEmpty start the upload. For example, two sync errors give two Error results and no
     * upload.
     */
    private object FailuresToResults : Function<List<SurveyResult.Error>, Observable<SubmitResult>> {
        override fun apply(failures: List<SurveyResult.Error>): Observable<SubmitResult> = Observable
                .fromIterable(failures)
                .map(ErrorToResult)


        private object ErrorToResult : Function<SurveyResult.Error, SubmitResult> {
            override fun apply(t: SurveyResult.Error): SubmitResult {
                return SubmitResult.Error(t.reason)
            }
        }
    }


    /**
     * Turns a successful save with no answers into an error, so an empty answer list is never
     * passed to uploadAnswers.
     */
    private object EmptyAnswersGuard : Function<AnswerResult, AnswerResult> {
        override fun apply(result: AnswerResult): AnswerResult {
            return if (result is AnswerResult.Success && result.surveyAnswers.isEmpty()) {
                AnswerResult.Error(IllegalStateException("Empty List returned from getAnswers()"))
            } else {
                result
            }

        }
    }
}
