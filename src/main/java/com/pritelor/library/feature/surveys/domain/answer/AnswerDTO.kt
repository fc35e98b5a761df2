package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

/**
 * The answer of one survey item for the given linked objects. value is null while the item is
 * unanswered; answerId is null until the answer has an id.
 */
interface AnswerDTO<out T> {
    val surveyId: String
    val linkedObjects: List<LinkedObjectDTO>
    val surveyItemId: String
    val answerId: String?
    val value: T?
}
