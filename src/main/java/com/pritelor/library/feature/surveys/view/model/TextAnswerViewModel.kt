package com.pritelor.library.feature.surveys.view.model

/**
 * A free-text answer.
 */
data class TextAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<ChoiceViewModel>,
    override val questionId: String,
    override val questionType: String?,
    override val value: String?
) : AnswerViewModel<String>
