package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.HeaderMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.selbero.azimov.R

/**
 * Menu header view holder
 **/
class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Components
     **/
    private val headerView = itemView.findViewById<TextView>(R.id.row_menudrawer_header)

    /**
     * Headers have no icon, the header view holds the title
     **/
    override fun getTabIconView(): Nothing? = null

    override fun getTabNameView(): TextView = headerView

    /**
     * Bind the view model
     *
     * @param menuItem the menu item to bind
     */
    override fun bind(menuItem: MenuItem2, theme: NavMenuTheme) {
        if (menuItem is HeaderMenuItem && !menuItem.title.isBlank()) {
            // bind the header
            itemView.visibility = View.VISIBLE
            bindHeader(menuItem, theme)
        } else {
            itemView.visibility = View.GONE
        }

        // not clickable
        itemView.isFocusable = false
        itemView.isClickable = false
    }

    /**
     * Bind the header
     * @param headerItem the header item
     * @param theme the theme to apply
     */
    private fun bindHeader(headerItem: HeaderMenuItem, theme: NavMenuTheme) {
        if (theme.headerTextUppercase) {
            getTabNameView().text = headerItem.title.uppercase()
        } else {
            getTabNameView().text = headerItem.title
        }

        getTabNameView().setTextColor(theme.headerTextColor)
        getTabNameView().textSize = theme.headerTextSize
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
            return HeaderViewHolder(inflater
                    .inflate(R.layout.row_menudrawer_header,
                            parent, false))
        }
    }
}
