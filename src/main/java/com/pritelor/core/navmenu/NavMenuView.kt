/*
 * Sets up the drawer's main and pinned RecyclerViews inside leftDrawer, each with its own
 * NavMenuAdapter, vertical LinearLayoutManager and optional divider. Both share one theme and the
 * component's MenuAdapter factory. NavMenuPresenter then feeds each list through setMenuItems or
 * setPinnedMenuItems along with a selected index.
 */
package com.pritelor.core.navmenu

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.contract.BaseContract
import com.pritelor.core.menu.BaseMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.selbero.azimov.R
import com.selbero.azimov.model2.ThemeManager

class NavMenuView(
    component: BaseMenuItem,
    activity: Activity,
    leftDrawer: ViewGroup
) : BaseContract {

    private val menuRecycler = leftDrawer.findViewById<RecyclerView>(R.id.rv_menu_items)
    private val pinnedRecycler = leftDrawer.findViewById<RecyclerView>(R.id.rv_pinned_menu_items)

    private var menuAdapter: NavMenuAdapter
    private var pinnedAdapter: NavMenuAdapter

    init {

        val context: Context = activity

        val theme = component.createTheme(context)
        menuAdapter = NavMenuAdapter(theme, component.menuAdapter)
        // Separate adapters keep each list's items and selection apart while reusing one factory
        // for holders.
        pinnedAdapter = NavMenuAdapter(theme, component.menuAdapter)

        menuRecycler.adapter = menuAdapter
        val menuLayoutManager = LinearLayoutManager(context)
        // Auto-measure lets the RecyclerView size itself to its content when its layout dimensions
        // are wrap_content.
        menuLayoutManager.setAutoMeasureEnabled(true)
        menuRecycler.layoutManager = menuLayoutManager

        pinnedRecycler.adapter = pinnedAdapter
        val pinnedLayoutManager = LinearLayoutManager(context)
        pinnedLayoutManager.setAutoMeasureEnabled(true)
        pinnedRecycler.layoutManager = pinnedLayoutManager

        // Dividers are added only when the theme provides a drawable, and each list gets its own
        // decoration instance.
        theme.divider?.let {
            val defaultDivider =
                DividerItemDecoration(context, menuLayoutManager.getOrientation())

            val defaultPinnedDivider =
                DividerItemDecoration(
                    context,
                    pinnedLayoutManager.getOrientation()
                )

            defaultDivider.setDrawable(it)
            defaultPinnedDivider.setDrawable(it)
            menuRecycler.addItemDecoration(defaultDivider)
            pinnedRecycler.addItemDecoration(defaultPinnedDivider)
        }

        val pinnedBackground = ThemeManager.ThemeDrawableBuilder.of(context).run {
            withResId(R.color.menudrawer_pinned_bg)
        }
        // Only the pinned list gets a themed background color.
        pinnedRecycler.background = pinnedBackground.build()
    }

    override fun clear() {
    }

    fun setMenuItems(items: List<MenuItem2>, selectedIndex: Int) {
        // The selection must be set before setItems, whose notifyDataSetChanged rebinds every row
        // with the new highlight.
        menuAdapter.setSelectedPosition(selectedIndex)
        menuAdapter.setItems(items)
        menuRecycler.scrollToPosition(selectedIndex)
    }

    /**
     * Follows the same sequence as setMenuItems, applied to the pinned list.
     */
    fun setPinnedMenuItems(items: List<MenuItem2>, selectedIndex: Int) {
        pinnedAdapter.setSelectedPosition(selectedIndex)
        pinnedAdapter.setItems(items)
        pinnedRecycler.scrollToPosition(selectedIndex)
    }

}
