package com.pritelor.library.feature.surveys.view.model

/**
 * The ids of the checked options of a multi-select question.
 */
data class CheckBoxAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<ChoiceViewModel>,
    override val questionId: String,
    override val questionType: String?,
    override val value: List<String>?
) : AnswerViewModel<List<String>>
