package com.pritelor.library.feature.surveys.view.model

/**
 * A true/false question, answered with one of its two options.
 */
data class DropdownItemViewModel(
    override val id: String,
    override val text: String,
    val options: List<OptionViewModel>,
    override val answer: DropdownAnswerViewModel
) : QuestionItem<String, DropdownAnswerViewModel>
