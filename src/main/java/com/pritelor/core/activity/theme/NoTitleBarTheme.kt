/*
 * Keeps every DefaultTheme value except the style resource, which switches to the no-title-bar
 * variant of the dark or light theme.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.R

open class NoTitleBarTheme(activity: AppCompatActivity) : DefaultTheme(activity) {

    override val themeResId: Int
        get() = if (isDarkTheme) R.style.Theme_AzimovTheme_NoTitleBar
					      else R.style.Theme_AzimovTheme_Light_NoTitleBar
}
