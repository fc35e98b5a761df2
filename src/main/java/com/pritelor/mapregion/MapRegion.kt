/*
 * Value type for one map region row: location, zoom limits, display flags and optional deep-map
 * links; name and subtitle satisfy RegionInfo.
 */
package com.pritelor.mapregion

data class MapRegion(
    val serial: Long,
    override val name: String?,
    val tilesUrl: String?,
    val gpsLat: Double?,
    val gpsLong: Double?,
    val zoomLevel: Int?,
    val showMainMap: Boolean,
    val minZoom: Int?,
    val maxZoom: Int?,
    val sortOrder: Int?,
    override val subtitle: String?,
    val oceanMap: Boolean,
    val isDeepMap: Boolean,
    val centreId: String?,
    val meridianMapId: String?
) : RegionInfo
