package com.pritelor.proxy.config

import com.pritelor.app.R
import com.selbero.azimov.Settings
import org.json.JSONException
import org.json.JSONObject

/**
 * Settings of an event served through the proxy: where the proxy is, which of its features the
 * event uses, and the texts shown for registrations. Every value comes from the event's settings.
 */
open class AppSettings {

    /**
     * The proxy's address: the setting, else the app's own API server.
     */
    open val host: String
        get() = Settings.getString("CONFIG_proxy_host", com.selbero.azimov.api.ApiEndpoint.getBaseUrl())

    /**
     * The path of the proxy's API below the host.
     */
    open val basePath: String
        get() = Settings.getString("CONFIG_proxy_base_path", "proxy")

    /**
     * The event code to send instead of the current event's, or null to send the current one.
     */
    open val customEventCode: String?
        get() = Settings.getString("CONFIG_proxy_event_code")

    open fun usesFavorites(): Boolean = Settings.getBoolean("CONFIG_proxy_uses_favorites", false)

    open fun usesRegistrations(): Boolean = Settings.getBoolean("CONFIG_proxy_uses_registrations", false)

    open fun usesMeetings(): Boolean = Settings.getBoolean("CONFIG_proxy_uses_meetings", false)

    open fun usesPersonalMeetings(): Boolean = Settings.getBoolean("CONFIG_proxy_uses_personal_times", false)

    open fun usesMeetingRows(): Boolean = Settings.getBoolean("CONFIG_proxy_uses_meeting_rows", false)

    open fun recommendationsWithoutLoginEnabled(): Boolean =
            Settings.getBoolean("CONFIG_proxy_recommendations_without_login", false)

    /**
     * The name of the icon shown on meetings that have none of their own; empty for none.
     */
    open fun getDefaultTopRightIcon(): String = Settings.getString("CONFIG_proxy_meeting_top_right_icon", "")

    /**
     * Messages by the proxy's error codes, or null when none are set.
     */
    open fun errorMessages(): JSONObject? {
        val json = Settings.getString("CONFIG_proxy_error_messages") ?: return null
        return try {
            JSONObject(json)
        } catch (ex: JSONException) {
            null
        }
    }

    open fun registeredMessage(): String =
            Settings.getString("SEMANTICS_proxy_registered_message", R.string.proxy_registered_message)

    open fun waitlistedMessage(): String =
            Settings.getString("SEMANTICS_proxy_waitlisted_message", R.string.proxy_waitlisted_message)

    open fun cancelledMessage(): String =
            Settings.getString("SEMANTICS_proxy_cancelled_message", R.string.proxy_cancelled_message)

    open fun registrationFailureMessage(): String =
            Settings.getString("SEMANTICS_proxy_registration_failure_message", R.string.proxy_registration_failure_message)

    open fun waitlistDialogMessage(): String =
            Settings.getString("SEMANTICS_proxy_waitlist_dialog_message", R.string.proxy_waitlist_dialog_message)

    open fun waitlistDialogConfirmText(): String =
            Settings.getString("SEMANTICS_proxy_waitlist_dialog_confirm", R.string.ok)

    open fun waitlistDialogCancelText(): String =
            Settings.getString("SEMANTICS_proxy_waitlist_dialog_cancel", R.string.cancel)

    /**
     * Texts shown for meeting statuses, keyed by the status in lower case; null when none are set.
     */
    open fun getStatusMapping(): JSONObject? = Settings.getJSONObject("CONFIG_proxy_meeting_status_mapping", null)

    /**
     * The headings of a meeting description's sections: its status, its organizer and its participants.
     */
    open fun getStatusPrefix(): String =
            Settings.getString("SEMANTICS_proxy_meeting_status_prefix", R.string.proxy_meeting_status_prefix)

    open fun getOrganizerPrefix(): String =
            Settings.getString("SEMANTICS_proxy_meeting_organizer_prefix", R.string.proxy_meeting_organizer_prefix)

    open fun getParticipantsPrefix(): String =
            Settings.getString("SEMANTICS_proxy_meeting_participants_prefix", R.string.proxy_meeting_participants_prefix)

    /**
     * The alert shown when a request to the proxy cannot be made.
     */
    open val alertTitleRes: Int
        get() = R.string.app_name

    open val alertMessageRes: Int
        get() = R.string.login_failed_generic_msg
}
