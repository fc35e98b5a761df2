package com.pritelor.library.feature.attendee.component

import com.pritelor.core.product.Product
import com.pritelor.library.feature.matchloader.RecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.core.AttendeeFeatureKey

/**
 * The attendee component of a product; its initializer registers the match loaders.
 */
class AttendeeFeature(private val product: Product) : AttendeeFeatureKey {

    private val registry = RecommendationsApiRegistry()

    override fun loaderRegistry(): RecommendationsApiRegistry = registry
}
