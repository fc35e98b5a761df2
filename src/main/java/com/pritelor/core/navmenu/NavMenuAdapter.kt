/*
 * Shows a list of MenuItem2 in a RecyclerView, handing view types and holder creation to a
 * MenuAdapter factory and binding each holder with the shared theme. The caller sets the selected
 * position first and then the items, because setItems triggers a full rebind that applies the
 * highlight.
 */
package com.pritelor.core.navmenu

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.pritelor.core.menudrawer.MenuAdapter
import com.pritelor.core.menudrawer.BaseViewHolder

class NavMenuAdapter(
    private val theme: NavMenuTheme,
    private val factory: MenuAdapter
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * -1 matches no position, so no item is highlighted.
     */
    private var selectedPosition: Int = -1

    private var items: List<MenuItem2> = emptyList()

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun setItems(value: List<MenuItem2>) {
        items = value
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return factory.getItemViewType(items[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return factory.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        holder.bind(items[position], theme)
        // Set on every bind so a reused view drops a stale highlight.
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        holder.onRecycle()
        holder.itemView.setOnClickListener(null)
        holder.itemView.setTag(null)
    }
}
