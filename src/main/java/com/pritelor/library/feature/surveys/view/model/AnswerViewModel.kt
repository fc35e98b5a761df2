package com.pritelor.library.feature.surveys.view.model

/**
 * The answer shown for one question, for the given linked objects. questionId is the survey
 * item's id and questionType the id of the stored answer, if any; value is null while unanswered.
 */
interface AnswerViewModel<out T> {
    val surveyId: String
    val linkedObjects: List<ChoiceViewModel>
    val questionId: String
    val questionType: String?
    val value: T?
}
