package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered with a value from minValue to maxValue, in steps of increment (1 when
 * null), starting at default when unanswered.
 */
data class RatingItemViewModel(
    override val id: String,
    override val text: String,
    override val answer: RatingAnswerViewModel,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : QuestionItem<Int, RatingAnswerViewModel>
