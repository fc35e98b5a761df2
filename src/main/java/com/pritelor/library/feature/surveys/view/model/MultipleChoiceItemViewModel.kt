package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered with one of its options.
 */
data class MultipleChoiceItemViewModel(
    override val id: String,
    override val text: String,
    val options: List<OptionViewModel>,
    override val answer: ChoiceAnswerViewModel
) : QuestionItem<String, ChoiceAnswerViewModel>
