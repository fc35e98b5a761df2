/*
 * Applies the theme's action bar background to an activity, and does nothing when the activity has
 * no support action bar.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.functions.ValueConsumer

internal class ActionBarThemer : ValueConsumer<AppCompatActivity, ActivityTheme> {

	override fun accept(themeable: AppCompatActivity, theme: ActivityTheme) {
		themeable.supportActionBar?.setBackgroundDrawable(theme.actionBarBackground)
	}
}
