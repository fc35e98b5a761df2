package com.pritelor.library.feature.surveys.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.Product
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.pritelor.core.menudrawer.BaseViewHolder
import com.pritelor.core.menudrawer.bindMenuItem
import com.pritelor.core.menudrawer.setIcon
import com.pritelor.core.menudrawer.setTitle
import com.selbero.azimov.R
import org.json.JSONObject

class SurveyMenuItemViewHolder(itemView: View,
                               private val product: Product) : BaseViewHolder(itemView) {

   private val tag = "SurveysMenuItemVH"

   /**
    * The casts throw if the row layout lacks these ids or they hold other view types.
    */
   private val icon: ImageView = itemView.findViewById<View>(R.id.menudrawer_tab_icon) as ImageView
   private val label: TextView = itemView.findViewById<View>(R.id.row_menudrawer_tab_name) as TextView

   override fun getTabIconView() = icon
   override fun getTabNameView() = label

   override fun bind(menuItem: MenuItem2, theme: NavMenuTheme) {
      // Menu items that are not DataMenuItem are left unbound.
      if (menuItem is DataMenuItem) {
         bindMenuItem(this, menuItem)
         setTitle(this, menuItem.title, theme)
         setIcon(this, menuItem.icon)

         // Without a linked object, link the survey to the current event
         if (menuItem.dataObject.getString("obj_types") == "" && menuItem.dataObject.getString("id") == "") {
            // Runs only when both params are empty strings. The survey is then keyed to the
            // current event: obj_types becomes "event", and the survey screen reads the empty id
            // as the snapshot's event id.
            val appInfoProvider = product.getComponent(AppInfoProvider::class.java)

            val json = JSONObject()
            json.put("obj_types", "event")
            json.put("id", appInfoProvider.getSnapshot().eventId)

            menuItem.dataObject.setObjTypes(arrayOf(json.getString("obj_types")))
         }
      }
   }
}
