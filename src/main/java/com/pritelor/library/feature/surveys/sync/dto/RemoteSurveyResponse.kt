package com.pritelor.library.feature.surveys.sync.dto

import com.pritelor.library.feature.surveys.items.Survey
import com.pritelor.library.feature.surveys.items.Link

/**
 * Possible responses for a sync call to Surveys from the app remote
 */
public sealed class RemoteSurveyResponse {

    /**
     * The fetch succeeded and includes the latest Survey and SurveyLink data
     */
    public data class Success(
        val version: String?,
        val links: List<Link>,
        val surveys: List<Survey>
    ) : RemoteSurveyResponse()

    /**
     * An error occurred fetching Survey data from the server
     */
    public data class Error(
        val reason: Throwable
    ) : RemoteSurveyResponse()
}
