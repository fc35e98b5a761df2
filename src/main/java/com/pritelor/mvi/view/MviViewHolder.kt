/*
 * Base holder that binds one item of type VM to itemView.
 */
package com.pritelor.mvi.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class MviViewHolder<VM>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: VM)
}
