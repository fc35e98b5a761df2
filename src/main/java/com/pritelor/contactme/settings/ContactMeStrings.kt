/*
 * Supplies every user-facing text of the contact-me screen, each looked up in Settings under a
 * SEMANTICS_ key paired with a bundled string resource. The getters hold no state: each access
 * calls Settings again, so a value reflects the configuration at the moment a view reads it.
 * Repeated reads may differ if Settings changes.
 */
package com.pritelor.contactme.settings

import com.pritelor.contactme.R
import com.selbero.azimov.Settings

class ContactMeStrings {
    /**
     * Bound once in onViewCreated to the header above the text box.
     */
    val textBoxHeader: String
        get() = Settings.getString("SEMANTICS_contact_me_more_details_header", R.string.contact_me_text_box_header)

    val textBoxHint: String
        get() = Settings.getString("SEMANTICS_contact_me_more_details_hint_text", R.string.contact_me_text_box_hint)

    val termsOfServiceText: String
        get() = Settings.getString("SEMANTICS_contact_me_terms_of_service", R.string.contact_me_tos_text)

    /**
     * Shown in the toast after a successful submission, just before the activity finishes.
     */
    val successMessage: String
        get() = Settings.getString("SEMANTICS_contact_me_more_details_success_indicator", R.string.success_toast_message_text)

    /**
     * Used both as the link label and as the title of the Nav opened on click.
     */
    val termsLinkButtonText: String
        get() = Settings.getString(
            "SEMANTICS_contact_me_more_details_enable_terms_and_conditions_link_button_text", R.string.terms_of_service_url_text)

    val submitButtonText: String
        get() = Settings.getString("SEMANTICS_contact_me_submit_button_text", R.string.submit_button_text)

    /**
     * The title, message and both button labels here belong to the non-cancelable back-press
     * dialog, whose delete-draft button finishes the activity.
     */
    val cancelAlertMessage: String
        get() = Settings.getString("SEMANTICS_contact_me_cancel_alert_message", R.string.cancel_alert_message)

    val cancelAlertTitle: String
        get() = Settings.getString("SEMANTICS_contact_me_cancel_alert_title", R.string.cancel_alert_title)

    val cancelAlertCancelText: String
        get() = Settings.getString("SEMANTICS_contact_me_cancel_alert_button_cancel", R.string.cancel_alert_button_cancel)

    val cancelAlertDeleteDraftText: String
        get() = Settings.getString("SEMANTICS_contact_me_cancel_alert_button_delete_draft", R.string.cancel_alert_button_delete_draft)

    val noInternetAlertMessage: String
        get() = Settings.getString("SEMANTICS_contact_me_no_internet_alert_message", R.string.no_connectivity_alert_message)

    val noInternetAlertTitle: String
        get() = Settings.getString("SEMANTICS_contact_me_no_internet_alert_title", R.string.no_connectivity_alert_title)

    val noInternetAlertButtonText: String
        get() = Settings.getString("SEMANTICS_contact_me_no_internet_alert_button", R.string.no_connectivity_alert_button)

    val errorAlertMessage: String
        get() = Settings.getString("SEMANTICS_contact_me_error_alert_message", R.string.error_alert_message)

    val errorAlertTitle: String
        get() = Settings.getString("SEMANTICS_contact_me_error_alert_title", R.string.error_alert_title)

    /**
     * Shares its bundled resource with noInternetAlertButtonText, so editing that resource changes
     * both buttons.
     */
    val errorAlertButtonText: String
        get() = Settings.getString("SEMANTICS_contact_me_error_alert_button", R.string.no_connectivity_alert_button)

    val viewTitle: String
        get() = Settings.getString("SEMANTICS_contact_me_view_title", R.string.contact_me_view_title_text)

    /**
     * These are functions rather than properties, yet each reads Settings on every call, just like
     * the getters.
     */
    fun getUnsubmittedDetailsText(): String {
        return Settings.getString("SEMANTICS_contact_me_details_display_button_text", R.string.unsubmitted_contact_me_details_text)
    }

    fun getSubmittedDetailsText(): String {
        return Settings.getString("SEMANTICS_contact_me_details_display_submitted_text", R.string.submitted_contact_me_details_text)
    }
}
