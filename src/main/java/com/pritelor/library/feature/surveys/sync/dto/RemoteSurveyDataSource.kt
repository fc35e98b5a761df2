package com.pritelor.library.feature.surveys.sync.dto

import io.reactivex.Flowable

/**
 * Contract for clients to implement to provide remote Survey information
 */
public interface RemoteSurveyDataSource {

    /**
     * Fetches the current Surveys, passing the data version of the previous sync if there is one
     */
    public fun fetchSurveys(dataVersion: String?): Flowable<RemoteSurveyResponse>
}
