/*
 * Abstraction the feature uses to obtain a ContactMeRepository instance.
 */
package com.pritelor.contactme.di

import com.pritelor.contactme.repository.ContactMeRepository

interface ContactMeRepositoryProvider {
    fun getRepository(): ContactMeRepository
}
