/*
 * Lower-level call the repository delegates to, producing a ContactMeResult stream.
 */
package com.pritelor.contactme.service

import com.pritelor.contactme.ContactMeResult
import io.reactivex.Observable

interface ContactMeService {
    fun contactMe(objId: String?, subtype: String?, contactMeReason: String?): Observable<ContactMeResult>
}
