/*
 * Contract for a product: a name, a version, component bundles for app and screen scope, and URI
 * handlers that default to null.
 */
package com.pritelor.core

import android.database.Cursor
import com.pritelor.screen.ScreenDescriptor
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.FormItem
import com.selbero.azimov.model2.DataObject

interface ProductDefinition {

    val name: String

    val version: String
    val appComponents: Array<ComponentBundle<out AppInfoSource>>
    /**
     * Screen-scoped counterpart of appComponents.
     */
    val screenComponents: Array<ComponentBundle<out ScreenDescriptor>>

    /** Returns the default UriHandlers registered by this Product. */
    val uriHandlers: Map<String, (Cursor, ContentHost, DataObject) -> FormItem>?
        get() = null
}
