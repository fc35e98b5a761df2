/*
 * Screen descriptor for detail screens: it resolves style names to display styles, builds section
 * factories and section controllers for a content host, and exposes the per-style section provider
 * registry.
 */
package com.pritelor.detail

import com.pritelor.screen.ScreenDescriptor
import com.selbero.azimov.factory.DetailSectionFactory
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.model2.DetailsDisplayQueries
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.SectionProvider

interface DetailContract : ScreenDescriptor {
  fun getDisplayStyle(style: String): DetailsDisplayQueries.DetailsStyle

  fun getDetailsSectionFactory(dataObject: DataObject, view: ContentHost): DetailSectionFactory

  fun createController(view: ContentHost): SectionProvider

  val sectionProviders: DetailSectionProviderFactory
}
