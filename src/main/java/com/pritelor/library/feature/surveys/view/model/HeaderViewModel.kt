package com.pritelor.library.feature.surveys.view.model

/**
 * The title row of a survey.
 */
data class HeaderViewModel(val title: String) : SurveyItem
