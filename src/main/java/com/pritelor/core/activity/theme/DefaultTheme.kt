package com.pritelor.core.activity.theme

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selbero.azimov.AppResources
import com.selbero.azimov.model2.ThemeManager

open class DefaultTheme(protected val context: Context) : ActivityTheme() {

    /**
     * Read once at construction; subclasses choose their dark or light style from it.
     */
    protected val isDarkTheme = context.resources.getBoolean(
        AppResources.BoolRes.use_dark_theme
    )

    override val themeResId: Int
        get() = if (isDarkTheme) AppResources.StyleRes.Theme_AzimovTheme
					    else AppResources.StyleRes.Theme_AzimovTheme_Light

    /**
     * May be null, in which case StatusBarThemer leaves the window colour unchanged.
     */
    override val statusBarColor: Int?
        get() = ThemeManager.ThemeIntBuilder.of(context)
						.withResId(AppResources.ColorRes.statusBar)
						.getInt()

    /**
     * A themed drawable wins; otherwise the plain action bar colour resource is wrapped in a
     * ColorDrawable.
     */
    override val actionBarBackground: Drawable
        get() = ThemeManager.ThemeDrawableBuilder.of(context)
						    .withResId(AppResources.DrawableIds.actionbar_bg)
						    .build()
                ?: ColorDrawable(ContextCompat.getColor(context, AppResources.ColorRes.actionbar_bg))

	/**
	 * Falls back to the colour resource when the themed lookup gives null.
	 */
	override val actionBarTextColor: Int
		get() = ThemeManager.ThemeIntBuilder.of(context)
						.withResId(AppResources.ColorRes.actionbar_textColor)
						.getInt()
					?: ContextCompat.getColor(context, AppResources.ColorRes.actionbar_textColor)

	override val actionBarTextStyle: Int
		get() = context.resources.getInteger(AppResources.IntRes.actionbar_textStyle)
}
