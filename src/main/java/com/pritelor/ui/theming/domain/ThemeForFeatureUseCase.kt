package com.pritelor.ui.theming.domain

import com.pritelor.ui.theming.data.ThemeRepo

/**
 * Finds the theme of a feature in the theme repository.
 */
open class ThemeForFeatureUseCase(private val themeRepo: ThemeRepo)
