/*
 * Declares two Retrofit calls on one answers path: POST sends an AnswersSyncRequest as JSON, and
 * GET passes an optional data_version query; both emit the parsed AnswersSyncResponse as a
 * Flowable.
 */
package com.pritelor.library.feature.surveys.answers.source

import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

internal interface AnswerSyncApi {

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v1/surveys/answers")
    fun submitAnswers(@Body request: AnswersSyncRequest): Flowable<AnswersSyncResponse>

    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("/v1/surveys/answers")
    fun fetchAnswers(@Query("data_version") dataVersion: String?): Flowable<AnswersSyncResponse>

}
