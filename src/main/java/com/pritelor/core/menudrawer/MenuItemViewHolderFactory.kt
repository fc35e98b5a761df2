package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Creates the holder of a kind of menu row.
 */
interface MenuItemViewHolderFactory {

    fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder?
}
