/*
 * Turns survey items from the items layer into domain question DTOs. Each DTO is paired with an
 * answer DTO that carries the survey id, the linked objects, the item id, and the id and value of
 * any saved answer. mapItem passes only QuestionSurveyItem instances on to createQuestion.
 * createQuestion picks the DTO by the item's concrete type. It reads the answer value only when
 * the answer has the matching answer class; a null answer or one of another class leaves the value
 * empty.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.answer.Answer
import com.pritelor.library.feature.surveys.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.answer.NumberAnswer
import com.pritelor.library.feature.surveys.answer.StringAnswer
import com.pritelor.library.feature.surveys.domain.answer.MultiSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.RatingQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.SingleSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TextQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TrueFalseQuestionAnswerDTO
import com.pritelor.library.feature.surveys.items.MultiSelectQuestionItem
import com.pritelor.library.feature.surveys.data.items.QuestionSurveyItem
import com.pritelor.library.feature.surveys.items.RatingQuestionItem
import com.pritelor.library.feature.surveys.items.SingleSelectQuestionItem
import com.pritelor.library.feature.surveys.items.SurveyItem
import com.pritelor.library.feature.surveys.data.items.TextItem
import com.pritelor.library.feature.surveys.items.TrueFalseQuestionItem

open class SurveyTransformer {
    /**
     * Returns null for non-question items and also for question types that createQuestion does not
     * handle, so callers must accept null.
     */
    open fun mapItem(surveyId: String,
                linkedObjects: List<LinkedObjectDTO>,
                surveyItem: SurveyItem,
                answer: Answer<*>?)
            : SurveyItemDTO? = if (surveyItem is QuestionSurveyItem) createQuestion(surveyId, linkedObjects, surveyItem, answer) else null

    private fun createQuestion(surveyId: String,
                               linkedObjects: List<LinkedObjectDTO>,
                               surveyItem: QuestionSurveyItem,
                               answer: Answer<*>?): QuestionItem<*>? {
        return when (surveyItem) {
            is TextItem -> {
                // An answer that is not a StringAnswer leaves value null, but answerId is still
                // taken from it. So an answer of the wrong type keeps its id and loses its value.
                val value = (answer as? StringAnswer)?.value
                TextQuestionItemDTO(surveyItem.id, surveyItem.title,
                        TextQuestionAnswerDTO(surveyId, linkedObjects, surveyItem.id, answer?.answerId, value))
            }
            is SingleSelectQuestionItem -> {
                val value = (answer as? StringAnswer)?.value
                MultipleChoiceDTO(surveyItem.id, surveyItem.title,
                        surveyItem.options.map { OptionDTO(it.id, it.text, it.externalId) },
                        SingleSelectQuestionAnswerDTO(surveyId, linkedObjects, surveyItem.id, answer?.answerId, value))
            }
            is MultiSelectQuestionItem -> {
                // Unlike the single-value cases, a missing answer or one that is not an
                // ArrayAnswer becomes an empty list. The multi-select answer therefore always gets
                // a list, never null.
                val values = (answer as? ArrayAnswer)?.value ?: listOf()
                CheckBoxDTO(surveyItem.id, surveyItem.title,
                        surveyItem.options.map { OptionDTO(it.id, it.text, it.externalId) },
                        MultiSelectQuestionAnswerDTO(surveyId, linkedObjects, surveyItem.id, answer?.answerId, values))
            }
            is RatingQuestionItem -> {
                val value = (answer as? NumberAnswer)?.value
                // The default is clamped into the range: with min 1 and max 5, a default of 9
                // becomes 5 and 0 becomes 1, and a null default stays null. coerceIn throws
                // IllegalArgumentException if minValue exceeds maxValue.
                RatingDTO(surveyItem.id, surveyItem.title,
                        RatingQuestionAnswerDTO(surveyId, linkedObjects, surveyItem.id, answer?.answerId, value),
                        surveyItem.minValue, surveyItem.minText,
                        surveyItem.maxValue, surveyItem.maxText,
                        surveyItem.default?.coerceIn(surveyItem.minValue, surveyItem.maxValue),
                        surveyItem.increment)
            }
            is TrueFalseQuestionItem -> {
                val value = (answer as? StringAnswer)?.value
                // A true/false question carries options and one string answer, like single select,
                // but is built as a TrueFalseQuestionItemDTO.
                TrueFalseQuestionItemDTO(surveyItem.id, surveyItem.title,
                        surveyItem.options.map { OptionDTO(it.id, it.text, it.externalId) },
                        TrueFalseQuestionAnswerDTO(surveyId, linkedObjects, surveyItem.id, answer?.answerId, value))
            }
            else -> null
        }
    }

}
