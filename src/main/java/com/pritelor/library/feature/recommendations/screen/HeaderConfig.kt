package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.items.BannerHeaderViewModel
import com.selbero.azimov.Settings

/**
 * The header of the matches list: a banner per object type, or else the instructions text.
 * Values are read from the event's settings on each access.
 */
open class HeaderConfig {

    /**
     * The instructions shown above the matches; empty for no header.
     */
    open val instructionsText: String
        get() = Settings.getString("SEMANTICS_matches_instructions", "") ?: ""

    /**
     * @return the banner set for the object type in CONFIG_matches_banners, or null when there is
     *         none
     */
    open fun findBanner(type: String): BannerHeaderViewModel? {
        val banner = Settings.getJSONObject("CONFIG_matches_banners")?.optJSONObject(type) ?: return null
        return BannerHeaderViewModel(
            banner.optString("title").takeIf { it.isNotEmpty() },
            banner.optString("image_url").takeIf { it.isNotEmpty() },
            banner.optBoolean("hidden", false)
        )
    }
}
