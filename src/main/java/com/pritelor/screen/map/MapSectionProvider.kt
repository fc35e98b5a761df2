package com.pritelor.screen.map

import android.database.Cursor
import com.pritelor.mapregion.MapRegion
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.FormItem
import com.selbero.azimov.model2.DataObject

/**
 * Makes the map section of a detail screen.
 */
interface MapSectionProvider {

    /**
     * @return whether this provider shows maps of the region
     */
    fun supports(region: MapRegion): Boolean

    fun createSection(cursor: Cursor, host: ContentHost, dataObject: DataObject): FormItem
}
