package com.pritelor.library.feature.surveys.items

/**
 * Outcome of reading or storing surveys; an Error's reason may be null.
 */
sealed class SurveyResult {
    data class SurveyResultSuccess(val surveys: List<Survey>) : SurveyResult()

    data class Error(val reason: Throwable?) : SurveyResult()
}
