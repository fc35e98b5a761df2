/*
 * Emits one SyncResult.Success on each subscription and maps the response surveys to SurveyAnswer
 * at that moment, so the conversion runs only when the Single is subscribed.
 */
package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.answers.source.AnswersSyncResponse.Data.Survey
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class SurveysResultSource(
    private val surveys: List<Survey>,
    private val version: String?
) : SingleOnSubscribe<SyncResult> {
    override fun subscribe(source: SingleEmitter<SyncResult>) {
        source.onSuccess(SyncResult.Success(version, surveys.map { it.toSurvey() }))
    }
}
