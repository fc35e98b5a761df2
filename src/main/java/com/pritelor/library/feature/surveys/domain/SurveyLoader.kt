package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.items.SurveyRepository
import com.pritelor.library.feature.surveys.data.items.SurveyResult
import io.reactivex.Flowable

/**
 * Reports the failures of fetching remote surveys and answers.
 */
class SurveyLoader(
        private val surveyRepository: SurveyRepository,
        private val answerRepository: AnswerRepository) : UpdateLocalUseCase {
    
    /**
     * Each read of this property builds a new Flowable chain. Only error results pass and
     * successes are dropped. mergeWith interleaves both sources, so failures arrive in emission
     * order, not grouped by source.
     */
    override val syncResult: Flowable<ResultDTO.Failure>
            get() = surveyRepository.remoteSurveys
                    .filter { it is SurveyResult.Error }
                    .ofType(SurveyResult.Error::class.java)
                    .map { ResultDTO.Failure(it.reason) }
                    .mergeWith(answerRepository.fetchAnswers()
                            .filter { it is AnswerResult.Error }
                            .ofType(AnswerResult.Error::class.java)
                            .map { ResultDTO.Failure(it.reason) })

}
