/*
 * Supplies the eleven survey texts shown in empty views, the submit button and the details
 * section. Each getter queries Settings on every read, so nothing is cached and a changed override
 * shows up on the next access. It passes the key "SEMANTICS_surveys_" plus a suffix, together with
 * the matching bundled string resource as the second argument. Adding a text means pairing a new
 * key with its resource in the same way.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.selbero.azimov.Settings

open class SurveysSemantics(private val context: Context) : SurveyConfig {

    /**
     * The three login texts share the empty_view_login prefix in both the key and the resource
     * name.
     */
    override val emptyViewLoginTitle: String
        get() = Settings.getString("SEMANTICS_surveys_empty_view_login_title", context.getString(R.string.surveys_empty_view_login_title))

    override val emptyViewLoginSubtitle: String
        get() = Settings.getString("SEMANTICS_surveys_empty_view_login_subtitle", context.getString(R.string.surveys_empty_view_login_subtitle))

    override val emptyViewLoginCallToAction: String
        get() = Settings.getString("SEMANTICS_surveys_empty_view_login_call_to_action", context.getString(R.string.surveys_empty_view_login_call_to_action))

    override val emptyViewEmptyTitle: String
        get() = Settings.getString("SEMANTICS_surveys_empty_view_empty_title", context.getString(R.string.surveys_empty_view_empty_title))

    override val emptyViewEmptySubtitle: String
        get() = Settings.getString("SEMANTICS_surveys_empty_view_empty_subtitle", context.getString(R.string.surveys_empty_view_empty_subtitle))

    override val emptyViewErrorTitle: String
        get() = Settings.getString("SEMANTICS_surveys_empty_view_error_title", context.getString(R.string.surveys_empty_view_error_title))

    override val emptyViewErrorSubtitle: String
        get() = Settings.getString("SEMANTICS_surveys_empty_view_error_subtitle", context.getString(R.string.surveys_empty_view_error_subtitle))

    override val submitButtonTitle: String
        get() = Settings.getString("SEMANTICS_surveys_submit_button_title", context.getString(R.string.surveys_submit_button_title))

    /**
     * The key and resource use submit_button_submitted_title, not a name built from the property,
     * so search by that suffix when renaming.
     */
    override val submittedButtonTitle: String
        get() = Settings.getString("SEMANTICS_surveys_submit_button_submitted_title", context.getString(R.string.surveys_submit_button_submitted_title))

    override val detailsSectionTitle: String
        get() = Settings.getString("SEMANTICS_surveys_details_section_title", context.getString(R.string.surveys_details_section_title))

    override val detailsSectionSubtitle: String
        get() = Settings.getString("SEMANTICS_surveys_details_section_subtitle", context.getString(R.string.surveys_details_section_subtitle))
}
