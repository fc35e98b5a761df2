package com.pritelor.library.feature.recommendations.core.data.loader

/**
 * The match source cannot store recommendations.
 */
class RecommendationPersistingNotSupportedException :
    UnsupportedOperationException("This source cannot store recommendations")
