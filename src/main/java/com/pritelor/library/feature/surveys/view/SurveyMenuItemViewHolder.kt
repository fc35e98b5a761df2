package com.pritelor.library.feature.surveys.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.Product
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.item.ActionMenuItem
import com.pritelor.core.ui.navmenu.item.MenuItem
import com.pritelor.core.menudrawer.MenuItemViewHolder
import com.pritelor.core.ui.navmenu.menudrawer.bindMenuItem
import com.pritelor.core.ui.navmenu.menudrawer.setIcon
import com.pritelor.core.ui.navmenu.menudrawer.setTitle
import com.selbero.azimov.R
import org.json.JSONObject

class SurveyMenuItemViewHolder(itemView: View,
                               private val product: Product) : MenuItemViewHolder(itemView) {

   private val tag = "SurveysMenuItemVH"

   /**
    * The casts throw if the row layout lacks these ids or they hold other view types.
    */
   private val icon: ImageView = itemView.findViewById<View>(R.id.menudrawer_tab_icon) as ImageView
   private val label: TextView = itemView.findViewById<View>(R.id.row_menudrawer_tab_name) as TextView

   override fun iconView() = icon
   override fun titleView() = label

   override fun bind(menuItem: MenuItem, theme: NavMenuTheme) {
      // Menu items that are not ActionMenuItem are left unbound.
      if (menuItem is ActionMenuItem) {
         bindMenuItem(menuItem)
         setTitle(menuItem.title, theme)
         setIcon(menuItem.icon)

         // Without a linked object, link the survey to the current event
         if (menuItem.params.param("obj_types") == "" && menuItem.params.param("id") == "") {
            // Runs only when both params are empty strings. The survey is then keyed to the
            // current event by merging obj_types "event" and the snapshot's event id into the
            // item's params.
            val appInfoProvider = product.getComponent(AppInfoProvider::class.java)

            val json = JSONObject()
            json.put("obj_types", "event")
            json.put("id", appInfoProvider.getSnapshot().eventId)

            menuItem.params.merge(json)
         }
      }
   }
}
