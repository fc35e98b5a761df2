package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.answer.SurveyRepository as AnswerRepository
import com.pritelor.library.feature.surveys.answer.AnswerResult
import com.pritelor.library.feature.surveys.items.SurveyRepository
import com.pritelor.library.feature.surveys.items.SurveyResult
import com.pritelor.library.feature.surveys.domain.SurveyResult as ResultDTO
import io.reactivex.Flowable

/**
 * Reports the failures of fetching remote surveys and answers.
 */
class SurveyLoader(
        private val surveyRepository: SurveyRepository,
        private val answerRepository: AnswerRepository) : UpdateLocalUseCase {
    
    /**
     * Each call builds a new Flowable chain. Only error results pass and
     * successes are dropped. mergeWith interleaves both sources, so failures arrive in emission
     * order, not grouped by source.
     */
    override fun getSyncResult(): Flowable<ResultDTO.Error> =
                    surveyRepository.syncSurveys()
                    .filter { it is SurveyResult.Error }
                    .ofType(SurveyResult.Error::class.java)
                    .map { ResultDTO.Error(it.reason) }
                    .mergeWith(answerRepository.fetchAnswers()
                            .filter { it is AnswerResult.Error }
                            .ofType(AnswerResult.Error::class.java)
                            .map { ResultDTO.Error(it.reason) })

}
