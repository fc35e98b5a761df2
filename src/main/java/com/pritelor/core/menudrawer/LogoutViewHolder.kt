package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.selbero.azimov.AppResources

/**
 * The logout row of the menu
 **/
class LogoutViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tabNameView = itemView.findViewById<TextView>(AppResources.IdRes.row_menudrawer_tab_name)
    private val tabIconView = itemView.findViewById<ImageView>(AppResources.IdRes.menudrawer_tab_icon)

    override fun getTabNameView(): TextView? = tabNameView

    override fun getTabIconView(): ImageView? = tabIconView

    override fun bind(menuItem: MenuItem2, theme: NavMenuTheme) {
        if (menuItem is DataMenuItem) {
            bindMenuItem(this, menuItem)
            setTitle(this, menuItem.title, theme)
            setIcon(this, menuItem.icon)
        }
    }

    companion object FACTORY : MenuItemViewHolderFactory {

        override fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder {
            return LogoutViewHolder(inflater
                    .inflate(AppResources.LayoutIds.row_menudrawer,
                            parent, false))
        }
    }
}
