/*
 * Declares how one answer is submitted, yielding its result through a Maybe.
 */
package com.pritelor.library.feature.surveys.domain.answer

import io.reactivex.Maybe

interface AnswerSubmitter {
    fun submit(answerDTO: AnswerDTO<*>): Maybe<AnswerResult>
}
