/*
 * Combines AppInfoSource with access to the contact-me repository provider.
 */
package com.pritelor.contactme

import com.pritelor.contactme.di.ContactMeRepositoryProvider
import com.pritelor.core.AppInfoSource

interface ContactMeComponent: AppInfoSource {
    fun getRepositoryComponent(): ContactMeRepositoryProvider
}
