/*
 * Default detail-screen descriptor backed by a Product. Style and section-factory requests go
 * straight to the product, while the per-style provider registry is created lazily and kept for
 * the instance's lifetime. createController picks a presenter from the host's current navigation.
 * init maps seven routes to the same details fragment class so Nav can open any of them.
 */
package com.pritelor.detail

import androidx.fragment.app.Fragment
import com.pritelor.core.product.Product
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory
import com.pritelor.core.menudrawer.TabViewHolder
import com.pritelor.detail.provider.DetailSectionProviderRegistry
import com.selbero.azimov.factory.DetailSectionFactory
import com.selbero.azimov.fragments.DetailsFragment
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.model2.DetailsDisplayQueries
import com.selbero.azimov.t.Nav
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.interfaces.SectionProvider
import com.selbero.azimov.schedule.AttendeeMessenger
import com.selbero.azimov.schedule.EditMenuController
import com.selbero.azimov.schedule.SectionedListPresenter
import com.selbero.azimov.schedule.TempEditMenuController

open class DetailProvider(private val product: Product) : DetailContract {

  /**
   * Built on first access and then reused, so providers registered through sectionProviders
   * persist across later reads.
   */
  private val factory: DetailSectionProviderFactory by lazy {
    DetailSectionProviderRegistry(product)
  }

  /**
   * Builds a new fragment on every read; init uses it only for its class name.
   */
  override fun getFragment(): Fragment =
      DetailsFragment()

  override fun getHeaderConfig(): MenuItemViewHolderFactory =
      TabViewHolder.FACTORY

  override fun getDetailsSectionFactory(dataObject: DataObject,
                                        view: ContentHost): DetailSectionFactory =
      product.createDetailSection(dataObject, view)

  /**
   * Without navigation the list presenter is used. When editing, "/lead" gets the temporary edit
   * controller and every other path gets the normal one. When not editing, an attendee item gets
   * the attendee messenger; for example, isEditing false with type "attendee" yields
   * AttendeeMessenger, and any other type yields SectionedListPresenter.
   */
  override fun createController(view: ContentHost): SectionProvider =
      view.navigation?.let { nav ->
        when {
          nav.isEditing -> if (nav.path == "/lead")
            TempEditMenuController(view, this)
          else
            EditMenuController(view, this)
          nav.resourceItem?.type == "attendee" -> AttendeeMessenger(view, this)
          else -> SectionedListPresenter(view, this)
        }
      } ?: SectionedListPresenter(view, this)

  override fun getDisplayStyle(style: String): DetailsDisplayQueries.DetailsStyle =
      product.createDetailsStyle(style)

  override fun getTitle(): String = "/detail"

  override val sectionProviders: DetailSectionProviderFactory
    get() = factory

  override fun init() {
    val name = getFragment().javaClass.name
    Nav.register("/agenda_item", name)
    Nav.register("/meeting", name)
    Nav.register("/attendee", name)
    Nav.register("/event", name)
    Nav.register("/index", name)
    Nav.register("/lead", name)
    Nav.register("/venue", name)
  }

  companion object
}
