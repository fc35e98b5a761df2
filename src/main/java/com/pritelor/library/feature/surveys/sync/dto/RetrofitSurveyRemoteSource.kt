/*
 * Fetches surveys from the server and turns each reply into one RemoteSurveyResponse. A Retrofit
 * instance built once per source creates the SurveysService for every fetch. Each reply is handed
 * to SurveySyncSubscriber, which maps the DTOs into Survey and Link models when subscribed. Any
 * failure along the way, from the network to the mapping, ends as a single Error item instead of a
 * stream error.
 */
package com.pritelor.library.feature.surveys.sync.dto

import com.pritelor.library.feature.surveys.items.SurveyItemTransformer
import com.pritelor.library.feature.surveys.sync.dto.SurveysSyncResponse.Data.Survey as SurveysSyncSurvey
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implementation of the [RemoteSurveyDataSource] that uses [Retrofit] with [SurveysService] to ask
 * for updated Survey data.
 */
internal class RetrofitSurveyRemoteSource(
    private val surveyItemTransformer: SurveyItemTransformer,
    okHttpClient: OkHttpClient,
    baseUrl: String
) : RemoteSurveyDataSource {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * An empty or null data version is sent as null, which Retrofit leaves out of the query, so ""
     * sends no data_version parameter, the same as null.
     */
    override fun fetchSurveys(dataVersion: String?): Flowable<RemoteSurveyResponse> =
        retrofit.create(SurveysService::class.java)
            .syncSurveys(dataVersion.takeIf { !it.isNullOrEmpty() })
            .flatMap { surveysResponse -> surveysResponse.toSyncFlowable() }
            .onErrorReturn { handleError(it) }

    /**
     * A reply without data becomes an Error. With data, its version and survey list are taken by
     * destructuring, and a null list yields a Success with no surveys and no links.
     */
    private fun SurveysSyncResponse.toSyncFlowable(): Flowable<RemoteSurveyResponse> =
        data?.let { (dataVersion, surveys) ->
            Flowable.create(
                SurveySyncSubscriber(surveys.orEmpty(), dataVersion, this@RetrofitSurveyRemoteSource),
                BackpressureStrategy.BUFFER
            )
        } ?: errorFlowable("No data in survey sync response")

    private fun handleError(e: Throwable): RemoteSurveyResponse = RemoteSurveyResponse.Error(e)

    private fun errorFlowable(reason: String): Flowable<RemoteSurveyResponse> =
        Flowable.just(RemoteSurveyResponse.Error(IllegalArgumentException(reason)))

    private class SurveySyncSubscriber(
        private val surveys: List<SurveysSyncSurvey>,
        private val dataVersion: String?,
        private val owner: RetrofitSurveyRemoteSource
    ) : FlowableOnSubscribe<RemoteSurveyResponse> {

        // Maps all surveys, then flattens every survey's links and tags each with its parent's id
        // (empty if that id is null). It emits exactly one Success before completing, and an
        // exception thrown here reaches onErrorReturn as an Error.
        override fun subscribe(source: FlowableEmitter<RemoteSurveyResponse>) {
            val surveyList = surveys.map { it.mapSurvey(dataVersion, owner.surveyItemTransformer) }
            val linkList = surveys.flatMap { survey -> survey.links.orEmpty().map { it.mapLink(survey.id.orEmpty()) } }
            source.onNext(
                RemoteSurveyResponse.Success(
                    version = dataVersion,
                    links = linkList,
                    surveys = surveyList
                )
            )
            source.onComplete()
        }
    }
}
