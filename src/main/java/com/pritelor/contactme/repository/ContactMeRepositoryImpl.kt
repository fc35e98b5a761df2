/*
 * Passes contact-me submissions straight to the service and adds only a scheduler choice.
 */
package com.pritelor.contactme.repository

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.service.ContactMeService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

open class ContactMeRepositoryImpl(
    private val service: ContactMeService
): ContactMeRepository {

    override fun submit(objId: String?, subtype: String?, contactMeReason: String?): Observable<ContactMeResult> {
        // subscribeOn moves the service call onto the IO scheduler. Callers that need results on
        // the main thread must add observeOn themselves.
        return service
            .contactMe(objId, subtype, contactMeReason)
            .subscribeOn(Schedulers.io())
    }
}
