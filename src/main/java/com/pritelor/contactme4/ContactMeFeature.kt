/*
 * Hands out a repository provider built from the given product and a new ContactMeRepository. Each
 * getRepositoryComponent call therefore creates a fresh repository, along with its own Retrofit
 * client, and release does nothing.
 */
package com.pritelor.contactme4

import com.pritelor.contactme.ContactMeComponent
import com.pritelor.contactme.di.ContactMeRepositoryProvider
import com.pritelor.contactme.di.ContactMeRepositoryProviderImpl
import com.pritelor.contactme.service.ContactMeService
import com.pritelor.core.product.Product

class ContactMeFeature(private val product: Product) : ContactMeComponent {

  fun createRepository(): ContactMeService {
    return ContactMeRepository()
  }


  override fun getRepositoryComponent(): ContactMeRepositoryProvider {
    return ContactMeRepositoryProviderImpl(
        product,
        createRepository()
    )
  }

  override fun release() {
    // No-op
  }

}
