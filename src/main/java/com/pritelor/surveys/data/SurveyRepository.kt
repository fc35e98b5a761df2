package com.pritelor.surveys.data

import io.reactivex.Flowable

/**
 * Where the web surveys of the user come from.
 */
interface SurveyRepository {

    fun getSurveys(): Flowable<Survey>
}
