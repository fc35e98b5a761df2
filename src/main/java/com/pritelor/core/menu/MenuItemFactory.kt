/*
 * Maps menu sections to header rows and menu entries to data rows, and subclasses may override
 * either mapping.
 */
package com.pritelor.core.menu

import com.pritelor.core.navigation2.MenuGroupKey
import com.pritelor.core.navigation2.MenuItemSource
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.HeaderMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.selbero.azimov.t.Nav
import com.selbero.azimov.util.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns the menu's sections and entries into rows.
 */
open class MenuItemFactory {

    open fun toHeaderItem(key: MenuGroupKey): MenuItem2 = HeaderMenuItem(key.title)

    /**
     * The entry's uri becomes the row's navigation, and its options text is parsed into JSON
     * before the row is made.
     */
    open fun toMenuItem(source: MenuItemSource): MenuItem2 =
            DataMenuItem(Nav(source.uri), source.title, source.icon, source.index, parseOptions(source.options))

    /**
     * The options are a JSON object; blank or unreadable options give an empty one.
     */
    private fun parseOptions(options: String): JSONObject {
        if (options.isBlank()) {
            return JSONObject()
        }
        return try {
            JSONObject(options)
        } catch (ex: JSONException) {
            Logger.debug("MenuItemFactory", "Options of menu item are no JSON: $options")
            JSONObject()
        }
    }
}
