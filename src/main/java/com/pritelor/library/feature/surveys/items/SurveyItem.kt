package com.pritelor.library.feature.surveys.items

/**
 * One item of a stored survey.
 */
interface SurveyItem {
    val id: String
    val title: String
}
