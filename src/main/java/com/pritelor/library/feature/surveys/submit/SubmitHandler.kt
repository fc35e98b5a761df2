/*
 * Contract for submitting a survey and streaming back its results.
 */
package com.pritelor.library.feature.surveys.submit

import io.reactivex.Observable

interface SubmitHandler {
    fun submit(submitSurveyDTO: SubmitDTO): Observable<SubmitResult>
}
