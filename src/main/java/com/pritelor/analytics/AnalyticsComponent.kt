package com.pritelor.analytics

import com.pritelor.core.AppInfoSource
import com.pritelor.core.product.Product

/**
 * Gives the app's views the store that tracked actions go to.
 */
class AnalyticsComponent(private val product: Product) : AppInfoSource {

    /**
     * The product's analytics, which keep the session's tracked actions.
     */
    val sessionStore: AnalyticsManager
        get() = product.analytics
}
