/*
 * Declares how a link is submitted with its linked objects, streaming survey results.
 */
package com.pritelor.library.feature.surveys.domain

import io.reactivex.Observable

interface SurveyLinkUseCase {
    fun submit(link: SurveyLinkDTO, linkedObjects: List<LinkedObjectDTO>): Observable<SurveyResult>
}
