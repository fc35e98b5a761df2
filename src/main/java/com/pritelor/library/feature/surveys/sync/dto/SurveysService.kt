package com.pritelor.library.feature.surveys.sync.dto

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * The server-side endpoint that gives the Link and Survey data
 */
internal interface SurveysService {

    /**
     * data_version carries the version from the previous sync. When it is null, Retrofit leaves
     * the parameter out.
     */
    @GET("v1/surveys/sync")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun syncSurveys(@Query("data_version") version: String?): Flowable<SurveysSyncResponse>
}
