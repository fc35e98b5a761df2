package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.answer.SurveyAnswer
import io.reactivex.Flowable

internal interface AnswerSyncService {

    /**
     * A null dataVersion asks for the full set of answers rather than one tied to a version.
     */
    fun fetchAnswers(dataVersion: String?): Flowable<SyncResult>

    fun submitAnswers(surveyAnswers: List<SurveyAnswer>, dataVersion: String?): Flowable<SyncResult>
}
