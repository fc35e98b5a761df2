package com.pritelor.screen.map

import com.pritelor.mapregion.MapRegion

/**
 * Finds the map region an object lies in.
 */
interface RegionLookup {

    /**
     * @return the region, looked up when its value is read; reading it throws
     *         IllegalArgumentException when the object lies in no region
     */
    fun find(type: String, serial: Long): Lazy<MapRegion>
}
