package com.pritelor.screen.map

/**
 * The providers of map sections, in the order they are tried.
 */
interface MapSectionProviders {

    fun getAll(): List<MapSectionProvider>
}
