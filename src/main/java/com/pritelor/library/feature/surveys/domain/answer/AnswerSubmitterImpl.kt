/*
 * Submits one answer. AnswerTransformer first converts the DTO. The converted answer goes to the
 * repository with the DTO's survey id and linked objects. The repository's first result is then
 * mapped to an AnswerResult. If the conversion returns null, the chain stays empty and the
 * invalid-answer error is emitted instead.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.version.LinkedObject
import com.pritelor.library.feature.surveys.answer.SubmitResult
import com.pritelor.library.feature.surveys.answer.SurveyRepository
import io.reactivex.Maybe

class AnswerSubmitterImpl(private val answerRepository: SurveyRepository, private val answerTransformer: AnswerTransformer) :
    AnswerSubmitter {
    override fun submit(answerDTO: AnswerDTO<*>): Maybe<AnswerResult> {
        return Maybe
            .just(answerDTO)
            .flatMap {
                // A null result here ends the chain empty, so the repository is never called for
                // that answer.
                val answer = answerTransformer.transform(answerDTO)
                answer?.let {
                    Maybe.just(it)
                } ?: Maybe.empty()
            }
            .flatMap {
                answerRepository.submitSurvey(
                    answerDTO.surveyId,
                    answerDTO.linkedObjects.map { LinkedObject(it.type, it.id) },
                    it
                )
                    .firstElement()
                    .map { result ->
                        when (result) {
                            is SubmitResult.Success -> AnswerResult.Success(answerDTO)
                            is SubmitResult.Error -> AnswerResult.Error(result.reason)
                        }
                    }
            }
            .defaultIfEmpty(invalidAnswer("Invalid answer ${answerDTO::class}"))
    }

    private fun invalidAnswer(message: String): AnswerResult.Error {
        return AnswerResult.Error(IllegalArgumentException(message))
    }
}
