/*
 * Colors the activity window's status bar from the theme, but only when a boolean resource enables
 * it and the theme supplies a color.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.functions.ValueConsumer
import com.selbero.azimov.R

internal open class StatusBarThemer : ValueConsumer<AppCompatActivity, ActivityTheme> {

	override fun accept(themeable: AppCompatActivity, theme: ActivityTheme) {
		if (themeable.resources.getBoolean(R.bool.use_status_bar_color)) {
			theme.statusBarColor?.let(themeable.window::setStatusBarColor)
		}
	}
}
