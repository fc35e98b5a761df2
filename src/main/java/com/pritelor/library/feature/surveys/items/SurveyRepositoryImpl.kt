/*
 * Serves surveys from the local source and syncs them from the remote one. A sync reads the stored
 * version, fetches remote surveys for it (null when none is stored), and turns each response into
 * a SurveyResult. The version is saved only after the local save reports success, so a failed save
 * leaves the old version in place.
 */
package com.pritelor.library.feature.surveys.items

import com.pritelor.library.feature.surveys.version.VersionPersistence
import com.pritelor.library.feature.surveys.sync.dto.RemoteSurveyDataSource
import com.pritelor.library.feature.surveys.sync.dto.RemoteSurveyResponse
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer

internal class SurveyRepositoryImpl(
    private val localDataSource: LocalSurveyDataSource,
    private val remoteDataSource: RemoteSurveyDataSource,
    private val versionPersistence: VersionPersistence
) : SurveyRepository {
    /**
     * Reads from the local source only and starts no remote fetch.
     */
    override fun getSurvey(surveyLink: SurveyLinkRequest): Flowable<SurveyResult> = localDataSource.getSurveysForLink(surveyLink)

    // TODO check if we need to dispose something
    override fun syncSurveys(): Flowable<SurveyResult> =
        versionPersistence.getSurveyVersion()
            .toFlowable()
            .flatMap { remoteDataSource.fetchSurveys(it.orElse(null)) }
            .compose(handleRemote())

    /**
     * Splits remote responses into error and success branches and merges their results into one
     * stream.
     */
    private fun handleRemote(): FlowableTransformer<RemoteSurveyResponse, SurveyResult> {
        return FlowableTransformer { upstream ->
            // Shared so the error and success branches read a single upstream subscription
            upstream.publish().autoConnect(2)
                .let {
                    // Merge subscribes to both branches, which meets autoConnect(2) and starts the
                    // upstream.
                    Flowable.merge(
                        it.filter { data -> data is RemoteSurveyResponse.Error }
                            .ofType(RemoteSurveyResponse.Error::class.java)
                            .flatMap { handleRemoteError(it) },
                        it.filter { data -> data is RemoteSurveyResponse.Success }
                            .ofType(RemoteSurveyResponse.Success::class.java)
                            .flatMap { data -> persistSurvey(data)
                            }
                    )
                }
        }
    }

    /**
     * Emits the failure reason as a result item, not as an error signal.
     */
    private fun handleRemoteError(error: RemoteSurveyResponse.Error) =
        Flowable.just<SurveyResult>(SurveyResult.Error(error.reason))

    private fun persistSurvey(success: RemoteSurveyResponse.Success) =
        localDataSource
            .saveLinksAndSurveys(success.links, success.surveys)
            .flatMap {
                // The version save emits nothing, so defaultIfEmpty passes the local success on,
                // and a failed save becomes an error result. A missing version is stored as an
                // empty string.
                when (it) {
                    is SurveyResult.SurveyResultSuccess ->
                        versionPersistence
                            .saveSurveyVersion(success.version.orEmpty())
                            .toFlowable<SurveyResult>()
                            .defaultIfEmpty(it)
                            .onErrorReturnItem(SurveyResult.Error(Throwable("Unable to save version")))
                    is SurveyResult.Error ->
                        Flowable.just<SurveyResult>(it)
                }
            }
}
