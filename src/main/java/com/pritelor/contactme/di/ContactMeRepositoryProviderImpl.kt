/*
 * Builds repositories from the injected service. Each getRepository call returns a new
 * ContactMeRepositoryImpl, and every one of them shares that single service instance.
 */
package com.pritelor.contactme.di

import com.pritelor.contactme.repository.ContactMeRepository
import com.pritelor.contactme.repository.ContactMeRepositoryImpl
import com.pritelor.contactme.service.ContactMeService
import com.pritelor.core.product.Product

class ContactMeRepositoryProviderImpl(
    private val product: Product,
    private val service: ContactMeService
): ContactMeRepositoryProvider {

    override fun getRepository(): ContactMeRepository {
        return ContactMeRepositoryImpl(service)
    }
}
