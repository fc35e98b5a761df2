package com.pritelor.library.feature.surveys.view.model

/**
 * A question row with its current answer.
 */
interface QuestionItem<out T, out A : AnswerViewModel<T>> : SurveyItem {
    val id: String
    val text: String
    val answer: A
}
