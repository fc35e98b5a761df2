package com.pritelor.library.feature.surveys.answer

import com.pritelor.library.feature.surveys.version.LinkedObject
import io.reactivex.Flowable

/**
 * Entry point for survey answers. In SurveyRepositoryImpl, fetch and upload call the remote
 * service, while saving links and submitting only touch local storage.
 */
interface SurveyRepository {
  /**
   * [fetchAnswers] will fetch the answers from the remote source and save them locally.
   */
  fun fetchAnswers(): Flowable<AnswerResult>

  /**
   * [uploadAnswers] will take a list of [SurveyAnswer]s and upload them to the remote source.
   */
  fun uploadAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult>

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
