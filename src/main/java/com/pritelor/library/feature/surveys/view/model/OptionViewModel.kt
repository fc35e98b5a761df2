package com.pritelor.library.feature.surveys.view.model

/**
 * One choice of a question.
 */
data class OptionViewModel(val id: String, val text: String)
