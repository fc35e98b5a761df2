package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered with any of its options.
 */
data class CheckBoxItemViewModel(
    override val id: String,
    override val text: String,
    val options: List<OptionViewModel>,
    override val answer: CheckBoxAnswerViewModel
) : QuestionItem<List<String>, CheckBoxAnswerViewModel>
