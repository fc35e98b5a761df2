package com.pritelor.library.feature.recommendations.core

import com.pritelor.core.AppInfoSource
import com.pritelor.library.feature.matchloader.RecommendationsApiRegistry

/**
 * The app component of the attendee features: it keeps the match loaders by source.
 */
interface AttendeeFeatureKey : AppInfoSource {

    fun loaderRegistry(): RecommendationsApiRegistry
}
