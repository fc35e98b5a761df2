package com.pritelor.library.feature.attendee.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory
import com.pritelor.core.menudrawer.TabViewHolder
import com.pritelor.core.product.Product
import com.pritelor.library.feature.attendeetags.MatchesFragment
import com.selbero.azimov.AppResources
import com.selbero.azimov.Settings

/**
 * The attendee matches screen of a product: it shows the matches list.
 */
class AttendeeScreen(private val product: Product) : AttendeeScreenKey {

    override fun getTitle(): String =
        Settings.getString("SEMANTICS_attendee_matches_title", AppResources.StringRes.attendee_matches_title)

    override fun getFragment(): Fragment = MatchesFragment()

    override fun getHeaderConfig(): MenuItemViewHolderFactory = TabViewHolder.FACTORY
}
