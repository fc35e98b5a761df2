/*
 * Each instance is bound to one product. It builds its cell config, label provider and header
 * renderer once, when it is constructed. Its repositories are built from the product on first use.
 * Each createAdapter call wraps this component, the product's analytics and the given screen in a
 * new presenter.
 */
package com.pritelor.library.feature.attendee.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory
import com.pritelor.core.menudrawer.TabViewHolder
import com.pritelor.core.product.Product
import com.pritelor.library.feature.attendeetags.AttendeeTagsPresenter
import com.pritelor.library.feature.attendeetags.MatchHeaderFactory
import com.pritelor.library.feature.attendeetags.MatchesFragment
import com.pritelor.library.feature.recommendations.screen.CellConfig
import com.pritelor.library.feature.recommendations.screen.FeatureComponent
import com.pritelor.library.feature.recommendations.screen.HeaderConfig
import com.pritelor.library.feature.recommendations.screen.LabelProvider
import com.pritelor.library.feature.recommendations.screen.RecommendationRepositories
import com.selbero.azimov.interfaces.MatchesAdapter
import com.selbero.azimov.interfaces.NavigableScreen

/**
 * The attendee matches screen of a product (the route "/matches", which the attendee tabs' matches
 * tab opens): it shows the matches list, with the recommendations of the attendee component's
 * match loaders.
 */
class AttendeeScreen(private val product: Product) : AttendeeScreenKey, FeatureComponent {

    /**
     * The title returned is the route string itself.
     */
    override fun getTitle(): String = "/matches"

    override fun getFragment(): Fragment = MatchesFragment()

    override fun getHeaderConfig(): MenuItemViewHolderFactory = TabViewHolder.FACTORY

    /**
     * Created with the screen and shared by every adapter it makes.
     */
    override val cellConfig = CellConfig()

    override val labelProvider = LabelProvider()

    override val headerRenderer = MatchHeaderFactory(HeaderConfig())

    /**
     * lazy builds the repositories from the product only once, on first access.
     */
    override val repositories: FeatureComponent.Repositories by lazy { RecommendationRepositories(product) }

    /**
     * A new presenter is made for each call. Presenters get this component, so they share its
     * config, labels and repositories.
     */
    override fun createAdapter(screen: NavigableScreen): MatchesAdapter =
        AttendeeTagsPresenter(this, product.analytics, screen)
}
