package com.pritelor.library.feature.surveys.view.model

/**
 * The id of the chosen option of a true/false question.
 */
data class DropdownAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<ChoiceViewModel>,
    override val questionId: String,
    override val questionType: String?,
    override val value: String?
) : AnswerViewModel<String>
