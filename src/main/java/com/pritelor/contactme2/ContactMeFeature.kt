/*
 * Registers the contact-me screen. It returns a new ContactMeFragment on each call, and its title
 * doubles as the navigation path ContactMeSection uses to open the form.
 */
package com.pritelor.contactme2

import androidx.fragment.app.Fragment
import com.pritelor.contactme.ContactMeComponent
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory
import com.pritelor.core.menudrawer.TabViewHolder
import com.pritelor.core.product.Product

class ContactMeFeature(private val product: Product) : ContactMeScreen {

    private val appComponent by lazy {
        product.getComponent(ContactMeComponent::class.java)
    }

    override fun getFragment(): Fragment {
        return ContactMeFragment()
    }

    override fun getTitle(): String {
        return "/contact_request"
    }

    override fun getHeaderConfig(): MenuItemViewHolderFactory {
        return TabViewHolder.FACTORY
    }

    override fun release() {
    }

}
