/*
 * Registers the surveys feature with the product. It supplies a name, a version read from a string
 * resource, app-level and screen-level component bundles, and a handler that turns "survey" data
 * rows into form items.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.database.Cursor
import com.pritelor.core.AppInfoSource
import com.pritelor.core.ComponentBundle
import com.pritelor.core.ProductDefinition
import com.pritelor.core.product.Product
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.SurveysComponentFactory
import com.pritelor.library.feature.surveys.SurveysInitializer
import com.pritelor.library.feature.surveys.SurveysScreenComponentFactory
import com.pritelor.library.feature.surveys.view.cursor.SurveyCursorModel
import com.pritelor.screen.ScreenDescriptor
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.FormItem
import com.selbero.azimov.model2.DataObject

class SurveysFeature(context: Context, product: Product) : ProductDefinition {

   override val name = "surveys"
   /**
    * Read once, when the feature is constructed, from the context's resources.
    */
   override val version = context.getString(R.string.surveys_version)

   /**
    * Built on first access and then reused, so every read of appComponents returns the same array.
    * That array holds one bundle of component class, factory and initializer.
    */
   private val _appComponents: Array<ComponentBundle<out AppInfoSource>> by lazy {
      arrayOf(
         ComponentBundle(
            SurveysAppComponent::class,
            SurveysComponentFactory(context, product),
            SurveysInitializer()
         )
      )
   }

   /**
    * Also lazy and cached. The screen factory gets only the product, not the context.
    */
   private val _screenComponents: Array<ComponentBundle<out ScreenDescriptor>> by lazy {
      arrayOf(
         ComponentBundle(
            SurveysComponent::class,
            SurveysScreenComponentFactory(product)))
   }

   override val appComponents: Array<ComponentBundle<out AppInfoSource>>
      get() = _appComponents

   /**
    * Rebuilt on each read. The constructor reference fits the (Cursor, ContentHost, DataObject) ->
    * FormItem handler type for the "survey" key.
    */
   override val uriHandlers: Map<String, (Cursor, ContentHost, DataObject) -> FormItem>
      get() = mapOf(
         "survey" to ::SurveyCursorModel
      )

   override val screenComponents: Array<ComponentBundle<out ScreenDescriptor>>
      get() = _screenComponents
}
