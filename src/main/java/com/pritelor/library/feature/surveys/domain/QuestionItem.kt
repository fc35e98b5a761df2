package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

/**
 * A survey item that the user answers, with its current answer.
 */
interface QuestionItem<out T> : SurveyItemDTO {
    val answer: AnswerDTO<T>
}
