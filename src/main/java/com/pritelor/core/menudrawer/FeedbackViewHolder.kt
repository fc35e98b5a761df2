package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selbero.azimov.AppResources

/**
 * The feedback row of the menu
 **/
class FeedbackViewHolder(itemView: View) : TabViewHolder(itemView) {

    companion object FACTORY : MenuItemViewHolderFactory {

        override fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder {
            return FeedbackViewHolder(inflater
                    .inflate(AppResources.LayoutIds.row_menudrawer,
                            parent, false))
        }
    }
}
