package com.pritelor.library.feature.surveys.items

import com.pritelor.library.feature.surveys.version.LinkedObject

/**
 * Asks for the surveys of a context (the survey type, such as "event") linked in the given way
 * ("entity", "category" or "all"). linkedObject narrows to the surveys linked to that object, and
 * linkFilter to those with that link parent; null leaves either open.
 */
data class SurveyLinkRequest(
    val linkContext: String,
    val linkType: String,
    val linkedObject: LinkedObject?,
    val linkFilter: String?
)
