/*
 * Reads the app's theme values from resources and picks dark or light styles by a boolean
 * resource. When the theme builders return null, it falls back to the plain resource colors.
 */
package com.pritelor.core.activity.theme

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selbero.azimov.R
import com.selbero.azimov.model2.ThemeManager

open class DefaultTheme(protected val context: Context) : ActivityTheme() {

    /**
     * Read once at construction; subclasses reuse it to choose their own style variants.
     */
    protected val isDarkTheme = context.resources.getBoolean(
        R.bool.use_dark_theme
    )

    override val themeResId: Int
        get() = if (isDarkTheme) R.style.Theme_AzimovTheme
					    else R.style.Theme_AzimovTheme_Light

    /**
     * May be null, and then StatusBarThemer leaves the status bar color unchanged.
     */
    override val statusBarColor: Int?
        get() = ThemeManager.ThemeIntBuilder.of(context)
						.withResId(R.color.statusBar)
						.getInt()

    /**
     * Each access builds a new drawable; when the builder returns null, the result is a
     * ColorDrawable of the plain resource color.
     */
    override val actionBarBackground: Drawable
        get() = ThemeManager.ThemeDrawableBuilder.of(context)
						    .withResId(R.drawable.actionbar_bg)
						    .build()
                ?: ColorDrawable(ContextCompat.getColor(context, R.color.actionbar_bg))

	override val actionBarTextColor: Int
		get() = ThemeManager.ThemeIntBuilder.of(context)
						.withResId(R.color.actionbar_textColor)
						.getInt()
					?: ContextCompat.getColor(context, R.color.actionbar_textColor)

	override val actionBarTextStyle: Int
		get() = context.resources.getInteger(R.integer.actionbar_textStyle)
}
