/*
 * Reads survey settings from Settings overrides on each access, with bundled or fixed defaults.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.selbero.azimov.Settings

open class SurveysConfig(private val context: Context) : SurveysConfigSource {

    /**
     * A null override falls back to the string resource.
     */
    override val baseUrl: String
        get() = Settings.getString("CONFIG_surveys_base_url") ?: context.getString(R.string.surveys_base_url)

    override val isSyncEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_surveys_sync_enabled", true)
}
