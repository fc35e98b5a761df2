/*
 * Click handler shared through one companion instance. A logged-in user with a current attendee is
 * sent to /tags_selection carrying that attendee's serial, and anyone else goes to /my_profile.
 * The chosen Nav is then handed to ReplaceInfoUtil.post.
 */
package com.pritelor.library.feature.attendeetags

import android.view.View
import com.selbero.azimov.t.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * Listener to open tags
 */
internal class OpenTagsListener private constructor() : View.OnClickListener {

    override fun onClick(v: View) {

        val api = AttendeeApi.getInstance()
        val attendee = api.getCurrentAttendee()

        val nav: Nav
        if (api.isLoggedIn && attendee != null) {
            nav = Nav("/tags_selection")
            nav.setSerial(attendee.getSerial().toString())
        } else {
            nav = Nav("/my_profile")
        }

        ReplaceInfoUtil.post(nav)
    }

    companion object {
        val instance = OpenTagsListener()
    }


}
