package com.pritelor.library.feature.attendeetags

import android.content.Intent
import android.view.View
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.LabelProvider
import com.pritelor.library.feature.settings.EventbaseAppSettingsActivity
import com.selbero.azimov.services.AttendeeApi

/**
 * The different action rows available to the user.
 */
sealed class ActionRow private constructor(
        val iconRes: Int = R.drawable.attendee_list_login,
        val title: String? = null,
        val subtitle: String? = null,
        val labelRes: Int = R.string.login,
        val listener: View.OnClickListener? = null,
        val sortOrder: Int = 0) {

    /**
     * Simple row to display that we're waiting or logging in or detaching the badge, something
     * along those lines.
     */
    class EmptyRow : ActionRow(sortOrder = 1)

    /**
     * A row leading users to the settings activity.
     */
    class ProfileSettingsRow(semantics: LabelProvider, listener: View.OnClickListener?) : ActionRow(
            iconRes = R.drawable.attendee_list_login,
            title = semantics.actionRowTitle,
            subtitle = semantics.profileSettingsMessage,
            labelRes = R.string.attendee_my_profile_settings,
            listener = listener
    )

    /**
     * A row letting people know they should log in.
     */
    class LoginRow(semantics: LabelProvider, listener: View.OnClickListener?) : ActionRow(
            iconRes = R.drawable.attendee_list_login,
            title = semantics.actionRowTitle,
            subtitle = semantics.loginMessage,
            labelRes = R.string.login,
            listener = listener
    )

    /**
     * A row letting people know about their profile.
     */
    class ProfileRow(semantics: LabelProvider) : ActionRow(
            iconRes = R.drawable.attendee_list_login,
            title = semantics.actionRowTitle,
            subtitle = semantics.profileMessage
    )


    /**
     * A row to let people tag themselves.
     */
    class TagsRow(semantics: LabelProvider, listener: View.OnClickListener?) : ActionRow(
            iconRes = R.drawable.networking_tags,
            title = semantics.actionRowTitle,
            subtitle = semantics.tagsMessage,
            labelRes = R.string.ADD_TAGS,
            listener = listener
    )

    /**
     * A row to let people link their badge
     */
    class LinkBadgeRow(semantics: LabelProvider, listener: View.OnClickListener?) : ActionRow(
            iconRes = R.drawable.link_badge,
            title = semantics.actionRowTitle,
            subtitle = semantics.linkBadgeMessage,
            labelRes = R.string.btn_link_badge,
            listener = listener
    )

    /**
     * Every setter returns this so calls chain; nothing is evaluated until build().
     */
    class ActionRowBuilder(private val semantics: LabelProvider) {
        private var showActions: Boolean = false
        private var pending: Boolean = false
        private var clickListener: View.OnClickListener? = null
        // Defaults to the shared instance taken when the builder is created. setAttendeeApi
        // replaces it.
        private var attendeeApi: AttendeeApi = AttendeeApi.getInstance()

        /**
         * Sets the attendee api used by the action row builder.
         *
         * @param attendeeApi The attendee api.
         */
        fun setAttendeeApi(attendeeApi: AttendeeApi): ActionRowBuilder {
            this.attendeeApi = attendeeApi
            return this
        }

        /**
         * Sets the on click listener.
         *
         * @param onClick The callback.
         */
        fun setOnClickListener(onClick: View.OnClickListener): ActionRowBuilder {
            this.clickListener = onClick
            return this
        }

        /**
         * Sets whether or not this action row should be show actions.
         *
         * @param showActions True if this action row should show actions.
         */
        fun setShowActions(showActions: Boolean): ActionRowBuilder {
            this.showActions = showActions
            return this
        }

        /**
         * Sets whether the list is in a pending state
         *
         * @param pending True if in a pending state.
         */
        fun setPending(pending: Boolean): ActionRowBuilder {
            this.pending = pending
            return this
        }

        /**
         * Creates a new action row as configured.
         *
         * @return A new action row.
         */
        fun build(): ActionRow {
            // The instance is read once so every check below runs against the same api, even if
            // setAttendeeApi is called while building.
            val api = attendeeApi
            // The branch order is the precedence, and the first match wins. Logged-out users
            // always get LoginRow and badge detaching comes next, whatever showActions or pending
            // say.
            return if (!api.isLoggedIn) {
                LoginRow(semantics, clickListener)
            } else if (api.isDetachOnLogin) {
                LinkBadgeRow(semantics, clickListener)
            } else if (showActions && !pending) {
                ProfileRow(semantics)
            } else if (showActions && api.isGuest) {
                // Reached only when showActions and pending are both true and the user is a guest.
                // It ignores the configured listener and opens the settings screen.
                ProfileSettingsRow(semantics, openSettingsListener)
            } else if (!showActions || api.isDbPresent) {
                // Reached when showActions is false, or when a non-guest is pending and the
                // database is present. Without showActions the row gets no listener.
                TagsRow(semantics, if (showActions) clickListener else null)
            } else {
                // Only for showActions with pending, a non-guest user and no database present.
                EmptyRow()
            }
        }
    }

    companion object {

        /**
         * This is shared by every builder and starts the settings activity from the clicked view's
         * own context.
         */
        private val openSettingsListener = View.OnClickListener { v ->
            // send user to the app settings
            v.context.startActivity(Intent(v.context, EventbaseAppSettingsActivity::class.java))
        }
    }
}
