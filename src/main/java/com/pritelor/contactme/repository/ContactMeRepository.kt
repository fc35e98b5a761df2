/*
 * Sends a contact-me request from three nullable strings and emits ContactMeResult asynchronously.
 */
package com.pritelor.contactme.repository

import com.pritelor.contactme.ContactMeResult
import io.reactivex.Observable

interface ContactMeRepository {
    fun submit(objId: String?, subtype: String?, contactMeReason: String?): Observable<ContactMeResult>
}
