package com.pritelor.library.feature.surveys.answer

import com.pritelor.library.feature.surveys.version.LinkedObject
import io.reactivex.Flowable

/**
 * Local storage for survey answers and their links. Outcomes come back as emitted AnswerResult or
 * SubmitResult items, and an item may be an Error.
 */
interface SurveyLocalDataSource {
  /**
   * [saveSurveyAnswer] will save a single [SurveyAnswer].
   */
  fun saveSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult>

  /**
   * [saveSurveyLinks] will save the [linkedObjects] of a particular [surveyId].
   */
  fun saveSurveyLinks(
    surveyId: String,
    linkedObjects: List<LinkedObject>
  ): Flowable<AnswerResult>

  /**
   * [submitSurvey] will take a [surveyId], [linkedObjects], and a generic [Answer] and save them.
   */
  fun submitSurvey(
    surveyId: String,
    linkedObjects: List<LinkedObject>,
    answer: Answer<*>
  ): Flowable<SubmitResult>
}
