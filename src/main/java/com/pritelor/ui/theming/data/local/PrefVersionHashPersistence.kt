package com.pritelor.ui.theming.data.local

import com.pritelor.core.product.DeviceInfo2

/**
 * Version hash kept in the preferences.
 */
class PrefVersionHashPersistence(private val prefs: DeviceInfo2) : VersionHashPersistence
