package com.pritelor.core.ui.navmenu.model

import com.pritelor.core.navigation.navmenu.item.ItemWithId
import com.selbero.azimov.t.Nav
import org.json.JSONObject

/**
 * A menu row that opens a screen.
 *
 * @param dataObject the navigation the row opens
 * @param index the row's position across all sections
 * @param extras the row's options
 */
data class DataMenuItem(
        val dataObject: Nav,
        val title: String,
        val icon: String,
        val index: Int,
        val extras: JSONObject) : MenuItem2, ItemWithId {

    override val id: Nav?
        get() = dataObject
}
