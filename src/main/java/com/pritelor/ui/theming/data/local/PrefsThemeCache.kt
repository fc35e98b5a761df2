package com.pritelor.ui.theming.data.local

import com.pritelor.core.product.DeviceInfo2

/**
 * Theme cache kept in the preferences.
 */
class PrefsThemeCache(private val prefs: DeviceInfo2) : ThemeCache
