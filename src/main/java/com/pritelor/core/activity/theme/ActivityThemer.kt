/*
 * Sets an activity's theme resource when it is constructed, then runs a list of theme consumers
 * and styles the action bar title. By default it uses DefaultTheme with the action bar and status
 * bar themers.
 */
package com.pritelor.core.activity.theme

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.functions.ValueConsumer
import com.selbero.azimov.util.FontManager

internal open class ActivityThemer @JvmOverloads constructor(
    private val activity: AppCompatActivity,
    private val theme: ActivityTheme = DefaultTheme(activity),
    private vararg val themers: ValueConsumer<AppCompatActivity, ActivityTheme> = arrayOf(
        ActionBarThemer(),
        StatusBarThemer()
    )
) {

	private val formatter = FontManager.getInstance(activity.applicationContext)

	init {
		// This runs in the constructor, so create the themer before the activity inflates its
		// views.
		activity.setTheme(theme.themeResId)
	}

	open fun applyThemers() {
		themers.forEach { it.accept(activity, theme) }
	}

	open fun setTitle(title: String) {
		activity.supportActionBar?.let {
			it.title = formatter.styledText(title, theme.actionBarTextStyle)
				.apply {
					setSpan(ForegroundColorSpan(theme.actionBarTextColor), 0, title.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
				}
		}
	}
}
