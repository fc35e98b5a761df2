package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.HeaderMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.selbero.azimov.R
import com.selbero.azimov.model2.ThemeManager

/**
 * Menu adapter, this adapter can be extended in order to allow additional view types to be
 * used for the inflated menu items
 */
open class MenuAdapter {
    private val headerViewType = -2
    private val unknownViewType = -1
    private val viewTypeByPath = mutableMapOf<String, Int>()
    private val inflaters = mutableListOf<MenuItemViewHolderFactory?>()

    init {
        registerInflater("/feedback", FeedbackViewHolder.FACTORY)
        registerInflater("/my_profile", ProfileMenuItemViewHolder.FACTORY)
        registerInflater("/logout", LogoutViewHolder.FACTORY)
        registerInflater("/inbox", InboxViewHolder.FACTORY)
    }

    /**
     * Register an inflater for the specified path
     * @param path the path to register for
     * @param inflater the inflater used to register the custom view holder
     */
    fun registerInflater(path: String, inflater: MenuItemViewHolderFactory) {
        val typeId = inflaters.size
        inflaters.add(typeId, inflater)
        val old = viewTypeByPath.put(path, typeId)
        if (old != null) {
            inflaters.set(old, null)
        }
    }

    /**
     * Get the type of the view for the given view item
     * @param model the menu item model
     */
    open fun getItemViewType(model: MenuItem2): Int {
        return when (model) {
            is HeaderMenuItem -> headerViewType
            is DataMenuItem -> viewTypeByPath[model.dataObject.path] ?: unknownViewType
            else -> unknownViewType
        }
    }

    /**
     * Create a view holder for the given view type be using a custom view holder
     * if a custom holder can be instantiated to represent the specific view type
     * @param parent the parent viewgroup
     * @param viewType the view type to create an inflater
     */
    open fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent?.context)

        // set the default holder but also check if there's a custom holder for this specific view type
        val holder = when {
            viewType == unknownViewType -> TabViewHolder.FACTORY.create(inflater, parent)
            viewType == headerViewType -> HeaderViewHolder.FACTORY.create(inflater, parent)
            else -> {
                // check if the inflater exists for this specific view type
                inflaters[viewType]?.let {
                    var holder: BaseViewHolder?

                    try {
                        holder = it.create(inflater, parent)
                    } catch (ioe: IndexOutOfBoundsException) {
                        holder = null
                    }

                    // if there was a problem with the custom holder, use the default
                    if (holder == null)
                        holder = TabViewHolder.FACTORY.create(inflater, parent)

                    return@let holder
                } ?: TabViewHolder.FACTORY.create(inflater, parent)
            }
        }

        // apply the background color and return
        applyBackground(viewType, holder)
        return holder
    }

    /**
     * Apply the background to the specified view holder
     * @param viewType the type of the view holder
     * @param holder the view holder to apply background to
     */
    protected open fun applyBackground(viewType: Int, holder: BaseViewHolder) {
        holder.itemView.background = if (viewType == headerViewType) {
            // header background built from the theme color
            ThemeManager.ThemeDrawableBuilder.of(holder.itemView.context)
                    .withResId(R.color.menudrawer_header_bg)
                    .build()
        } else {
            // default row background
            ThemeManager.getDrawable(holder.itemView.context,
                    R.drawable.menudrawer_row_bg)
        }
    }
}
