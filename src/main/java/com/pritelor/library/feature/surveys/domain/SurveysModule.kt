/*
 * Exposes the attendee login state as an Observable that reads attendeeApi.isLoggedIn once per
 * subscription and emits that single value.
 */
package com.pritelor.library.feature.surveys.domain

import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class SurveysModule(private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()) {
    open fun isLoggedIn(): Observable<Boolean> =
            Single.create<Boolean> { it.onSuccess(attendeeApi.isLoggedIn) }.toObservable()
}
