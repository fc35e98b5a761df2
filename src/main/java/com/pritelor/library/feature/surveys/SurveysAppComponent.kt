package com.pritelor.library.feature.surveys

import com.pritelor.core.AppInfoSource
import com.pritelor.library.feature.surveys.domain.UpdateLocalUseCase
import com.pritelor.library.feature.surveys.domain.answer.AnswerSubmitter
import com.pritelor.library.feature.surveys.link.LinkResolver
import com.pritelor.library.feature.surveys.submit.SubmitHandler

/**
 * The app component of the surveys feature: the use cases of the surveys screen.
 */
internal interface SurveysAppComponent : AppInfoSource {

    /**
     * Syncs the survey definitions and answers with the server.
     */
    fun updateRepositoryUseCase(): UpdateLocalUseCase

    /**
     * Finds the surveys linked to an object, with their answers.
     */
    fun relatedSurveyUseCase(): LinkResolver

    fun submitSurveyUseCase(): SubmitHandler

    fun saveAnswerUseCase(): AnswerSubmitter
}
