/*
 * Submit outcome: success echoes the survey id, linked objects and answer; error carries a
 * nullable cause.
 */
package com.pritelor.library.feature.surveys.answer

import com.pritelor.library.feature.surveys.version.LinkedObject

sealed class SubmitResult {
  data class Success(
    val surveyId: String,
    val linkedObjects: List<LinkedObject>,
    val answer: Answer<*>
  ) : SubmitResult()
  data class Error(val reason: Throwable?) : SubmitResult()
}
