/*
 * Outcome of a sync call: either the failure cause, or the returned data version with the decoded
 * surveys.
 */
package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.answer.SurveyAnswer

internal sealed class SyncResult {

    data class Error(val reason: Throwable) : SyncResult()

    data class Success(val version: String?, val surveys: List<SurveyAnswer>) : SyncResult()
}
