package com.pritelor.screen.map

/**
 * A provider of map sections that depends on the map region of the object shown.
 */
interface RegionMapSectionProvider : MapSectionProvider
