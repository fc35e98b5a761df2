package com.pritelor.ui.theming.view

import com.pritelor.ui.theming.domain.ThemeForFeatureUseCase

/**
 * Resolves the theme that a feature's views use.
 */
class ThemeResolver(private val themeForFeatureUseCase: ThemeForFeatureUseCase)
