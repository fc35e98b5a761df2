package com.pritelor.mapregion

/**
 * The name of a map region, as shown over the map.
 */
interface RegionInfo {
    val name: String?
    val subtitle: String?
}
