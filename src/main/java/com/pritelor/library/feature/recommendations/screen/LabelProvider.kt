package com.pritelor.library.feature.recommendations.screen

import com.selbero.azimov.AppResources
import com.selbero.azimov.Settings

/**
 * Texts of the matches list. Each comes from the SEMANTICS_ setting of its resource's name, with
 * the bundled string as default, and is read anew on each access.
 */
open class LabelProvider {

    open val actionRowTitle: String
        get() = Settings.getString("SEMANTICS_matches_action_row_title", AppResources.StringRes.matches_action_row_title)

    open val profileSettingsMessage: String
        get() = Settings.getString("SEMANTICS_matches_profile_settings_message", AppResources.StringRes.matches_profile_settings_message)

    open val loginMessage: String
        get() = Settings.getString("SEMANTICS_matches_login_message", AppResources.StringRes.matches_login_message)

    open val profileMessage: String
        get() = Settings.getString("SEMANTICS_matches_profile_message", AppResources.StringRes.matches_profile_message)

    open val tagsMessage: String
        get() = Settings.getString("SEMANTICS_matches_tags_message", AppResources.StringRes.matches_tags_message)

    open val linkBadgeMessage: String
        get() = Settings.getString("SEMANTICS_matches_link_badge_message", AppResources.StringRes.matches_link_badge_message)

    open val enableLabel: String
        get() = Settings.getString("SEMANTICS_matches_enable_label", AppResources.StringRes.matches_enable_label)

    open val disableLabel: String
        get() = Settings.getString("SEMANTICS_matches_disable_label", AppResources.StringRes.matches_disable_label)

    open val ratingDialogTitle: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_title", AppResources.StringRes.matches_rating_dialog_title)

    open val ratingDialogMessage: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_message", AppResources.StringRes.matches_rating_dialog_message)

    open val ratingDialogPositiveLabel: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_positive", AppResources.StringRes.matches_rating_dialog_positive)

    open val ratingDialogNegativeLabel: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_negative", AppResources.StringRes.matches_rating_dialog_negative)

    open val ratingDialogNeutralLabel: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_neutral", AppResources.StringRes.matches_rating_dialog_neutral)

    open val ratingErrorMessage: String
        get() = Settings.getString("SEMANTICS_matches_rating_error_message", AppResources.StringRes.matches_rating_error_message)

    open val ratedPositiveMessage: String
        get() = Settings.getString("SEMANTICS_matches_rated_positive_message", AppResources.StringRes.matches_rated_positive_message)

    open val ratedNegativeMessage: String
        get() = Settings.getString("SEMANTICS_matches_rated_negative_message", AppResources.StringRes.matches_rated_negative_message)
}
