package com.pritelor.core.menudrawer

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.MenuItem2

/**
 * Holder of one row of the navigation menu.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * @return the view showing the row's title, if the row has one
     */
    abstract fun getTabNameView(): TextView?

    /**
     * @return the view showing the row's icon, if the row has one
     */
    abstract fun getTabIconView(): ImageView?

    /**
     * Shows the menu item in the row.
     */
    abstract fun bind(menuItem: MenuItem2, theme: NavMenuTheme)

    /**
     * Called when the row is recycled, to let go of what it held for its item.
     */
    open fun onRecycle() {
    }
}
