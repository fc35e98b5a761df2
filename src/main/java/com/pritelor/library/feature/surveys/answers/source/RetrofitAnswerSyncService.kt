/*
 * Implements AnswerSyncService over HTTP with Retrofit, OkHttp and RxJava 2, using a Gson instance
 * with AnswerJsonAdapter registered for Answer to handle request and response bodies. Each call
 * builds the API from the shared Retrofit. A response with data becomes a SyncResult.Success, and
 * a response without data becomes a SyncResult.Error. Any failure in the stream is also converted
 * into SyncResult.Error, so callers receive errors as items rather than through onError.
 */
package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.answer.Answer
import com.pritelor.library.feature.surveys.answer.SurveyAnswer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class RetrofitAnswerSyncService(
    okHttpClient: OkHttpClient,
    baseUrl: String
) : AnswerSyncService {

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Answer::class.java, AnswerJsonAdapter())
        .create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    override fun fetchAnswers(dataVersion: String?): Flowable<SyncResult> {
        // An empty version becomes null, and Retrofit leaves a null @Query out of the URL, so ""
        // and null both send no data_version.
        val version: String? = if (dataVersion.isNullOrEmpty()) null else dataVersion
        return retrofit.create(AnswerSyncApi::class.java).fetchAnswers(version)
            .flatMap { parseResponse(it) }
            .onErrorReturn { handleError(it) }
    }

    override fun submitAnswers(surveyAnswers: List<SurveyAnswer>, dataVersion: String?): Flowable<SyncResult> {
        val surveys = surveyAnswers.map { it.toRequestSurvey() }
        // The version is passed as given here, so an empty string is sent rather than dropped.
        val request = AnswersSyncRequest(dataVersion, surveys)
        return retrofit.create(AnswerSyncApi::class.java).submitAnswers(request)
            .flatMap { parseResponse(it) }
            .onErrorReturn { handleError(it) }
    }

    private fun parseResponse(response: AnswersSyncResponse): Flowable<SyncResult> {
        return response.data?.let { data ->
            Single.create(SurveysResultSource(data.surveys, data.dataVersion))
                .toFlowable()
        } ?: errorFlowable("No data in survey answer sync response")
    }

    private fun handleError(e: Throwable): SyncResult {
        return SyncResult.Error(e)
    }

    private fun errorFlowable(reason: String): Flowable<SyncResult> {
        return Flowable.just(SyncResult.Error(IllegalArgumentException(reason)))
    }
}
