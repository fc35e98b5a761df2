package com.pritelor.core.menudrawer

import android.graphics.drawable.Drawable
import android.view.View
import com.pritelor.analytics.AnalyticsComponent
import com.pritelor.analytics.store.ActionDispatcher
import com.pritelor.core.product.Product
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.pritelor.core.ui.tracking.TrackMenuClick
import com.selbero.azimov.R
import com.selbero.azimov.game.GameApi
import com.selbero.azimov.game.GameEventType
import com.selbero.azimov.model2.ThemeManager
import com.selbero.azimov.util.NetworkUtils
import com.selbero.azimov.util.ReplaceInfoUtil
import java.util.HashMap

/**
 * Nav menu item - default view setting
 **/

/**
 * Set the title using the tab name view
 * @param holder the holder
 * @param title the title of the menu item
 */
internal fun setTitle(holder: BaseViewHolder, title: String, theme: NavMenuTheme) {
    holder.getTabNameView()?.apply {
        if (theme.textUppercase) {
            text = title.uppercase()
        } else {
            text = title
        }

        setTextColor(theme.textColor)
        textSize = theme.textSize
    }
}

/**
 * Set the icon
 * @param holder the holder
 * @param icon the icon path
 * @param defaultIcon the default icon to use
 */
internal fun setIcon(holder: BaseViewHolder, icon: String, defaultIcon: Drawable? = null) {
    holder.getTabIconView()?.apply {
        val drawable = loadIcon(holder, icon, defaultIcon)

        // set the drawable
        if (drawable != null) {
            setImageDrawable(drawable)
            visibility = View.VISIBLE
        } else {
            visibility = View.INVISIBLE
        }
    }
}

/**
 * Load icon from different sources
 * @param holder the holder
 * @param icon the icon url
 */
internal fun loadIcon(holder: BaseViewHolder, icon: String, defaultIcon: Drawable? = null): Drawable? {
    if (icon.isNotBlank()) {
        val tint = ThemeManager.getColor(holder.itemView.context, R.color.menudrawer_iconColor)

        // look up the themed drawable by name, falling back to the default nav icon
        return ThemeManager.ThemeDrawableBuilder.of(holder.itemView.context).withKey(icon).withTint(tint).build()
                ?: ThemeManager.ThemeDrawableBuilder.of(holder.itemView.context).withKey("nav_eventbase").withTint(tint).build()
    }

    return defaultIcon
}

/**
 * Bind the menu item to the view
 * @param menuItem the menu item to bind
 */
internal fun bindMenuItem(holder: BaseViewHolder, menuItem: MenuItem2) {
    // default click action: apply the data replacements for data objects
    val clickAction: (MenuItem2) -> Unit = {
        if (it is DataMenuItem) {
            ReplaceInfoUtil.post(it.dataObject)
        }
    }

    holder.itemView.apply {
        // set the model tag
        tag = menuItem

        // set the click listener
        setOnClickListener { v ->
            if (v != null) {
                val tag = v.tag

                if (tag != null && tag is MenuItem2) {

                    // perform the menu item action
                    clickAction(tag)

                    // if it's a data object then process the record
                    if (tag is DataMenuItem) {
                        Product.getInstance().getComponent(AnalyticsComponent::class.java).let {
                            // dispatch the tracking action
                            ActionDispatcher.dispatch(it.sessionStore, TrackMenuClick(tag))

                            // record the click in game services unless the data object
                            // requires a connection that is not available
                            if (!tag.dataObject.isInternetRequired() || NetworkUtils.isConnected()) {
                                GameApi.getInstance().track(
                                        GameEventType.NAV_ITEM,
                                        HashMap<String, Any>().apply {
                                            this["index"] = tag.index
                                        }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
