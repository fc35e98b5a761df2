/*
 * Reads the terms-and-conditions link flag and its URL from Settings on every access. The flag
 * falls back to false and the URL to a bundled resource.
 */
package com.pritelor.contactme.settings

import com.pritelor.contactme.R
import com.selbero.azimov.Settings

class ContactMeSettings {
    val isTermsAndConditionsLinkEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_enabled", false)

    val termsAndConditionsLinkUrl: String
        get() = Settings.getString("CONFIG_contact_me_more_details_enable_terms_and_conditions_link_url", R.string.terms_of_service_url)
}
