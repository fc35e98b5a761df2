package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered with free text.
 */
data class TextItemViewModel(
    override val id: String,
    override val text: String,
    override val answer: TextAnswerViewModel
) : QuestionItem<String, TextAnswerViewModel>
