/*
 * A logout menu row with the tab row's behavior; its companion factory inflates the shared drawer
 * row layout unattached, because the list adds rows itself.
 */
package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selbero.azimov.R

/**
 * The logout row of the menu
 **/
class LogoutViewHolder(itemView: View) : TabViewHolder(itemView) {

    companion object FACTORY : MenuItemViewHolderFactory {

        override fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder {
            return LogoutViewHolder(inflater
                    .inflate(R.layout.row_menudrawer,
                            parent, false))
        }
    }
}
