/*
 * Contract for turning one linked object into a stream of survey results, which SurveyLinker
 * implements.
 */
package com.pritelor.library.feature.surveys.link

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResult
import io.reactivex.Observable

internal interface LinkResolver {
    fun resolve(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResult>
}
