/*
 * Customizes the generic object row for a meeting. After the base builder produces or reuses the
 * view, the registration indicator is hidden and a top-right icon is shown, named either by the
 * meeting or by the settings default.
 */
package com.pritelor.meeting.api

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import com.pritelor.app.R
import com.pritelor.proxy.config.AppSettings
import com.selbero.azimov.model2.MeetingObject
import com.selbero.azimov.model2.ThemeManager
import com.selbero.azimov.rows.ObjectRowBuilder
import com.selbero.azimov.view.AzimovImageView

open class MeetingRowViewBuilder(
    private val meeting: MeetingObject,
    activity: FragmentActivity
) : ObjectRowBuilder(meeting, activity)  {

    private val config = AppSettings()

    override fun buildView(convertView: View?): View {
        val view = super.buildView(convertView)

        // hide the registration indicator
        val circleRegistration = view.findViewById<AppCompatImageView>(R.id.img_registration)
        circleRegistration.visibility = View.GONE

        // show top right icon
        val topRightIcon = view.findViewById<AzimovImageView>(R.id.top_right_icon)
        // The meeting's own icon name is used first; the AppSettings default applies only when
        // that name is null.
        val topRightImageResName = meeting.topRightIcon ?: config.getDefaultTopRightIcon()

        // The icon is made visible only if the layout contains it and the chosen name is
        // non-empty.
        topRightIcon?.let { icon ->
            if (topRightImageResName.isNotEmpty()) {
                icon.visibility = View.VISIBLE
                val drawable = ThemeManager.resolveDrawable(topRightImageResName, true)
                icon.setImageDrawable(drawable)
            }
        }
        return view
    }
}
