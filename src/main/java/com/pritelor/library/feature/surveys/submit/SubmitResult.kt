/*
 * Submission outcome: the resulting record, or a cause that may be null.
 */
package com.pritelor.library.feature.surveys.submit

sealed class SubmitResult {
    data class Success(val submitSurveyDTO: SubmitDTO) : SubmitResult()
    data class Error(val reason: Throwable?) : SubmitResult()
}
