/*
 * Produces exactly one survey link for each request and tags it with the fixed kind "entity", next
 * to the caller's survey type and linked object.
 */
package com.pritelor.library.feature.surveys.link

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO
import io.reactivex.Observable

internal class EntityLinkFactory : LinkFactory {
    override fun createLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
        return Observable.just(SurveyLinkDTO("entity", surveyType, linkedObjectDTO))

    }
}
