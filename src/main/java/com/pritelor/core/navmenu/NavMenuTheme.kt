/*
 * Reads the drawer's text colors, sizes, uppercase flags and divider drawable from ThemeManager
 * once, at construction. NavMenuAdapter passes it to each holder's bind, and NavMenuView uses the
 * divider.
 */
package com.pritelor.core.navmenu

import android.content.Context
import android.graphics.drawable.Drawable
import com.selbero.azimov.R
import com.selbero.azimov.model2.ThemeManager

class NavMenuTheme(context: Context) {
    val textColor: Int = ThemeManager.getColor(context, R.color.menudrawer_textColor)
    val textSize: Float =
        ThemeManager.getDimen("menudrawer_textSize", R.dimen.menudrawer_textSize)
    /**
     * Only an integer resource value of 1 gives true; 0 or any other value gives false.
     */
    val textUppercase: Boolean =
        ThemeManager.getIntRes(
            "menudrawer_textUppercase",
            R.integer.menudrawer_textUppercase
        ) == 1
    val headerTextColor: Int = ThemeManager.getColor(context, R.color.menudrawer_header_textColor)
    val headerTextSize: Float =
        ThemeManager.getDimen(
            "menudrawer_header_textSize",
            R.dimen.menudrawer_header_textSize
        )
    val headerTextUppercase: Boolean =
        ThemeManager.getIntRes(
            "menudrawer_header_textUppercase",
            R.integer.menudrawer_header_textUppercase
        ) == 1
    /**
     * May be null; NavMenuView adds divider decorations only when it is not.
     */
    val divider: Drawable? = ThemeManager.ThemeDrawableBuilder.of(context)
        .withResId(R.color.menudrawer_divider)
        .build()
}
