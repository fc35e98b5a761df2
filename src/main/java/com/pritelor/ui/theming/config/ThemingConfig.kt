/*
 * Returns the theming service base URL on each read, using the runtime setting when present,
 * otherwise the bundled string resource.
 */
package com.pritelor.ui.theming.config

import android.content.Context
import com.selbero.azimov.R
import com.selbero.azimov.Settings

open class ThemingConfig(private val context: Context) {

    open val baseUrl: String
        get() = Settings.getString("CONFIG_theming_service_base_url") ?: context.getString(R.string.theming_service_base_url)
}
