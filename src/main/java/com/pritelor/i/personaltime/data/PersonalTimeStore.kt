/*
 * Supplies personal time entries as an RxJava Observable stream.
 */
package com.pritelor.i.personaltime.data

import io.reactivex.Observable

interface PersonalTimeStore {
    fun getPersonalTimes() : Observable<PersonalTimeDTO>
}
