/*
 * Registry contract keyed by style name: callers register a builder that turns a cursor row, host
 * and data object into a form item, then look it up by style.
 */
package com.pritelor.detail

import android.database.Cursor
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.FormItem

interface DetailSectionProviderFactory {

  val styles: List<String>

  fun registerProvider(style: String,
                       detailsSectionProvider: (Cursor, ContentHost, DataObject) -> FormItem)

  fun getProvider(style: String): ((Cursor, ContentHost, DataObject) -> FormItem)?
}
