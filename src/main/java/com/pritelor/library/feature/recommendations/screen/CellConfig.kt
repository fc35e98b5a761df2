package com.pritelor.library.feature.recommendations.screen

import android.graphics.drawable.Drawable
import com.selbero.azimov.Settings
import com.selbero.azimov.model2.ThemeManager

/**
 * What the cells of the matches list show. Every value is read from the event's settings on each
 * access.
 */
open class CellConfig {

    /**
     * Subtypes whose event type cells show a thumbnail.
     */
    open val entityThumbnailSubtypes: List<String>
        get() = stringList("CONFIG_matches_entity_thumbnail_subtypes")

    /**
     * Subtypes whose cells show the rating icon.
     */
    open val ratingSubtypes: List<String>
        get() = stringList("CONFIG_matches_rating_subtypes")

    open val isFavoriteEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_matches_favorite_enabled", true)

    open val isTimeVisible: Boolean
        get() = Settings.getBoolean("CONFIG_matches_show_time", true)

    open val isVenueVisible: Boolean
        get() = Settings.getBoolean("CONFIG_matches_show_venue", true)

    open val isPhraseVisible: Boolean
        get() = Settings.getBoolean("CONFIG_matches_show_phrase", true)

    /**
     * The themed rating icon, or null when the theme has none.
     */
    open val ratingDrawable: Drawable?
        get() = ThemeManager.resolveDrawable("matches_rating_icon", true)

    private fun stringList(key: String): List<String> {
        val array = Settings.getJSONArray(key) ?: return emptyList()
        return (0 until array.length()).map { array.optString(it) }
    }
}
