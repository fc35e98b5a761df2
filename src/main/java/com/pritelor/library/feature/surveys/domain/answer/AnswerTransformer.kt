/*
 * Maps each supported answer DTO type to a submittable Answer. Text, single-select and true/false
 * answers become a StringAnswer, a multi-select answer becomes an ArrayAnswer, and a rating
 * becomes a NumberAnswer. A null value or an unlisted DTO type returns null, which
 * AnswerSubmitterImpl reports as an invalid answer.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.answer.Answer
import com.pritelor.library.feature.surveys.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.answer.NumberAnswer
import com.pritelor.library.feature.surveys.answer.StringAnswer

open class AnswerTransformer {
    /**
     * Transform an answer to one that can be submitted.
     *
     * @param answerDTO answer to transform.
     * @return the answer, or null if it has no value or its type is not supported.
     */
    open fun transform(answerDTO: AnswerDTO<*>): Answer<*>? {
        // Each branch checks the value for null before building, so every Answer built here gets a
        // non-null value.
        return when (answerDTO) {
            is TextQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    // For example, a text answer with the value "Yes" gives a StringAnswer built
                    // from its item id, answer id and "Yes". With a null value it gives null.
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }
            is SingleSelectQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }
            is MultiSelectQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    ArrayAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }
            is RatingQuestionAnswerDTO -> {
                // This is the same null check written with let. A rating of 4 gives a NumberAnswer
                // of 4, and a null rating gives null.
                answerDTO.value?.let {
                    NumberAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                }
            }
            is TrueFalseQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, answerDTO.value)
                } else {
                    null
                }
            }
            else -> null
        }
    }
}
