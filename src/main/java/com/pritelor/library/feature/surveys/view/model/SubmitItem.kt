package com.pritelor.library.feature.surveys.view.model

/**
 * The submit row of a survey: its button text, and whether the survey was submitted already.
 */
data class SubmitItem(
    val surveyId: String,
    val linkedObjects: List<ChoiceViewModel>,
    val status: String,
    val submitted: Boolean
) : SurveyItem
