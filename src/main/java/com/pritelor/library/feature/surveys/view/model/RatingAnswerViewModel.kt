package com.pritelor.library.feature.surveys.view.model

/**
 * The chosen value of a rating question.
 */
data class RatingAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<ChoiceViewModel>,
    override val questionId: String,
    override val questionType: String?,
    override val value: Int?
) : AnswerViewModel<Int>
