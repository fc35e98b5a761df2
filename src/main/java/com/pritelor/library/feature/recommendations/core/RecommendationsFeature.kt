package com.pritelor.library.feature.recommendations.core

import com.pritelor.core.FeatureComponent
import com.pritelor.library.feature.matchloader.ServerMatchLoader
import com.pritelor.library.feature.recommendations.data.MatchSettings

/**
 * Sets up the attendee component's match loaders: the app's own server is registered as the
 * "eventbase" source. Subclasses add their own sources in configure.
 */
open class RecommendationsFeature : FeatureComponent<AttendeeFeatureKey>() {

    override fun run() {
        configure(component)
    }

    open fun configure(component: AttendeeFeatureKey) {
        component.loaderRegistry().register("eventbase", ServerMatchLoader(MatchSettings()))
    }
}
