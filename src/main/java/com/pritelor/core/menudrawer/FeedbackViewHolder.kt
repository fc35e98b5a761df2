/*
 * A feedback menu row with the tab row's behavior; its companion factory inflates the shared
 * drawer row layout unattached, because the list adds rows itself.
 */
package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selbero.azimov.R

/**
 * The feedback row of the menu
 **/
class FeedbackViewHolder(itemView: View) : TabViewHolder(itemView) {

    companion object FACTORY : MenuItemViewHolderFactory {

        override fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder {
            return FeedbackViewHolder(inflater
                    .inflate(R.layout.row_menudrawer,
                            parent, false))
        }
    }
}
