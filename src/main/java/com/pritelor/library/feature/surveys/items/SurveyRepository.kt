package com.pritelor.library.feature.surveys.items

import io.reactivex.Flowable

/**
 * The survey definitions: read from the device, and synced from the server.
 */
interface SurveyRepository {

    fun getSurvey(surveyLink: SurveyLinkRequest): Flowable<SurveyResult>

    fun syncSurveys(): Flowable<SurveyResult>
}
