package com.pritelor.screen.map

import com.pritelor.screen.ScreenDescriptor

/**
 * The map screen: it gives the map sections of detail screens and looks up the map regions that
 * objects lie in.
 */
interface MapScreen : ScreenDescriptor {

    val sectionProviders: MapSectionProviders

    val regionLookup: RegionLookup
}
