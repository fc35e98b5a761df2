package com.pritelor.analytics.store

import com.pritelor.analytics.AnalyticsManager
import com.pritelor.analytics.event.AnalyticsEvent

/**
 * Hands a tracked action to a store.
 */
object ActionDispatcher {

    fun dispatch(store: AnalyticsManager, action: AnalyticsEvent) {
        store.track(action)
    }
}
