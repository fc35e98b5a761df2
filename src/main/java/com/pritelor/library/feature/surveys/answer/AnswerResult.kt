/*
 * Answer operation outcome: collected survey answers, or a nullable failure reason.
 */
package com.pritelor.library.feature.surveys.answer

sealed class AnswerResult {
  data class Success(val surveyAnswers: List<SurveyAnswer>) : AnswerResult()
  data class Error(val reason: Throwable?) : AnswerResult()
}
