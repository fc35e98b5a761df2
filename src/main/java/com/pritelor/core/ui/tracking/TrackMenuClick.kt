package com.pritelor.core.ui.tracking

import com.pritelor.analytics.event.AnalyticsEvent
import com.pritelor.core.ui.navmenu.model.DataMenuItem

/**
 * The user picked a row of the navigation menu.
 */
class TrackMenuClick(item: DataMenuItem) : AnalyticsEvent("Navigation Menu", "Item Clicked", item.title)
