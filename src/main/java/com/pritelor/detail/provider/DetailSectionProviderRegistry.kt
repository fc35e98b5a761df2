/*
 * Map-backed registry of section builders keyed by style; registering a style again replaces the
 * earlier builder, and unknown styles return null.
 */
package com.pritelor.detail.provider

import android.database.Cursor
import com.pritelor.core.product.Product
import com.pritelor.detail.DetailSectionProviderFactory
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.FormItem

open class DetailSectionProviderRegistry(private val product: Product) : DetailSectionProviderFactory {

  /**
   * LinkedHashMap keeps registration order, which is the order the styles list shows them in.
   */
  private val sectionProviders: MutableMap<String, (Cursor, ContentHost, DataObject) -> FormItem> = LinkedHashMap()

  /**
   * Appends the registered keys after the product's styles without removing duplicates.
   */
  override val styles: List<String>
    get() {
      val styles = product.allStyles
      styles.addAll(sectionProviders.keys)
      return styles
    }

  override fun registerProvider(style: String, detailsSectionProvider: (Cursor, ContentHost, DataObject) -> FormItem) {
    sectionProviders[style] = detailsSectionProvider

  }

  override fun getProvider(style: String): ((Cursor, ContentHost, DataObject) -> FormItem)? {
    return sectionProviders[style]

  }
}
