/*
 * Contract for turning a survey type and a linked object into a stream of survey links.
 */
package com.pritelor.library.feature.surveys.link

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO
import io.reactivex.Observable

internal interface LinkFactory {
    fun createLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO>
}
