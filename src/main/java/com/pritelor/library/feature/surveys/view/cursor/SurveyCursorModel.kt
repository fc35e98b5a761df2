/*
 * Builds the detail row that leads to the surveys screen. createView fills the row's title and
 * subtitle from the surveys component's screen config and makes a tap call openSurveys.
 * openSurveys packs the shown object's kind and serial into the navigation parameters for
 * SurveyFragment and hands them to ReplaceInfoUtil.post.
 */
package com.pritelor.library.feature.surveys.view.cursor

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritelor.core.product.Product
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.view.SurveyFragment
import com.selbero.azimov.R
import com.selbero.azimov.detail.section.DetailsSection
import com.selbero.azimov.interfaces.ContentHost
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.model2.Event2
import com.selbero.azimov.t.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import org.json.JSONObject

/**
 * The surveys row of a detail screen: it opens the surveys linked to the shown object, a session
 * or any other entity.
 */
class SurveyCursorModel(cursor: Cursor, host: ContentHost, dataObject: DataObject) :
    DetailsSection(cursor, host, dataObject) {

    override fun createView(parent: ViewGroup): View {
        // The config is read again on every createView, so the row shows whatever the config holds
        // when the row is built.
        val config = Product.getInstance().getScreen(SurveysComponent::class.java).getConfig()
        val row = LayoutInflater.from(parent.context).inflate(R.layout.row_2lines, parent, false)
        row.findViewById<TextView>(R.id.title).text = config.detailsSectionTitle
        row.findViewById<TextView>(R.id.subtitle).text = config.detailsSectionSubtitle
        row.setOnClickListener { openSurveys() }
        return row
    }

    private fun openSurveys() {
        val nav = Nav.forClass(SurveyFragment::class.java)
        nav.putParams(JSONObject().apply {
            // An Event2 is sent as "session" and any other data object as "entity". The id goes as
            // the serial's string form.
            put("obj_types", if (item is Event2) "session" else "entity")
            put("id", item.serial.toString())
        })
        ReplaceInfoUtil.post(nav)
    }
}
