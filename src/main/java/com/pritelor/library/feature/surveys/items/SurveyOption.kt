package com.pritelor.library.feature.surveys.items

/**
 * One choice of a survey question.
 */
data class SurveyOption(
    val id: String,
    val text: String,
    val externalId: String?
)
