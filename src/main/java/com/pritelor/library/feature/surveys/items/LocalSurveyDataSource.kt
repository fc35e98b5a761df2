/*
 * Reads the stored surveys for a link request, and stores fetched links and surveys; both report
 * through a Flowable of SurveyResult.
 */
package com.pritelor.library.feature.surveys.items

import io.reactivex.Flowable

/**
 * The surveys stored on the device.
 */
interface LocalSurveyDataSource {

    fun getSurveysForLink(surveyLink: SurveyLinkRequest): Flowable<SurveyResult>

    fun saveLinksAndSurveys(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult>
}
