/*
 * A survey outcome is either a list of link items or a nullable error cause.
 */
package com.pritelor.library.feature.surveys.domain

sealed class SurveyResult {
    data class Success(val surveys: List<LinkItem>) : SurveyResult()

    data class Error(val reason: Throwable?) : SurveyResult()
}
