/*
 * Runs a survey sync only when the config enables it and the attendee is logged in. The sync
 * forwards the repository's error results, and any thrown failure becomes an error result instead
 * of ending the stream with an error. If either check fails, the stream completes without
 * emitting.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.SurveysConfigSource
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class SurveySyncer(private val repositoryUseCase: UpdateLocalUseCase, private val config: SurveysConfigSource) {
    open fun syncSurveys(attendeeApi: AttendeeApi = AttendeeApi.getInstance()): Observable<SurveyResult.Error> {
        // Sync only when enabled in the config and the attendee is logged in
        return Single.create<Boolean> {
            // The flag is read when the stream is subscribed, not when it is built, so each new
            // sync sees the current config.
            it.onSuccess(config.isSyncEnabled)
        }
            .toObservable()
            .filter { it }
            .filter { attendeeApi.isLoggedIn() }
            .flatMap { repositoryUseCase.getSyncResult().toObservable() }
            .onErrorReturn {
                SurveyResult.Error(it)
            }
    }
}
