package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.selbero.azimov.R

/**
 * Menu item view holder
 **/
open class TabViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Components
     **/
    private val tabNameView = itemView.findViewById<TextView>(R.id.row_menudrawer_tab_name)
    private val tabIconView = itemView.findViewById<ImageView>(R.id.menudrawer_tab_icon)

    /**
     * Use the name view and icon view
     **/
    override fun getTabNameView(): TextView? = tabNameView

    override fun getTabIconView(): ImageView? = tabIconView

    /**
     * Bind the view model
     *
     * @param menuItem the menu item to bind
     */
    override fun bind(menuItem: MenuItem2, theme: NavMenuTheme) {
        if (menuItem is DataMenuItem) {
            // bind the menu item
            bindMenuItem(this, menuItem)

            // bind the title
            setTitle(this, menuItem.title, theme)

            // bind the icon
            setIcon(this, menuItem.icon)
        }
    }

    /**
     * Factory
     **/
    companion object FACTORY : MenuItemViewHolderFactory {

        /**
         * Create view holder
         * @param inflater the inflater
         * @param parent the parent used to inflate the view
         */
        override fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder {
            return TabViewHolder(inflater
                    .inflate(R.layout.row_menudrawer,
                            parent, false))
        }
    }
}
