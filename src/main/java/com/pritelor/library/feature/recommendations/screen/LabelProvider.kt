/*
 * Supplies the texts of the matches list: the action row title, the prompts about settings, login,
 * profile, tags and link badge, the enable and disable labels, the rating dialog's title, message
 * and three buttons, and the messages after a rating or a failed one. Every property is open, so a
 * product can subclass the provider and override a single text while the others keep their setting
 * lookup.
 */
package com.pritelor.library.feature.recommendations.screen

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Texts of the matches list. Each comes from the SEMANTICS_ setting of its resource's name, with
 * the bundled string as default, and is read anew on each access.
 */
open class LabelProvider {

    /**
     * Each getter looks the setting up again, so a caller that stores the returned string keeps
     * the old text after the setting changes.
     */
    open val actionRowTitle: String
        get() = Settings.getString("SEMANTICS_matches_action_row_title", R.string.matches_action_row_title)

    open val profileSettingsMessage: String
        get() = Settings.getString("SEMANTICS_matches_profile_settings_message", R.string.matches_profile_settings_message)

    open val loginMessage: String
        get() = Settings.getString("SEMANTICS_matches_login_message", R.string.matches_login_message)

    open val profileMessage: String
        get() = Settings.getString("SEMANTICS_matches_profile_message", R.string.matches_profile_message)

    open val tagsMessage: String
        get() = Settings.getString("SEMANTICS_matches_tags_message", R.string.matches_tags_message)

    open val linkBadgeMessage: String
        get() = Settings.getString("SEMANTICS_matches_link_badge_message", R.string.matches_link_badge_message)

    /**
     * enableLabel and disableLabel are separate texts, one for each state of the same switch.
     */
    open val enableLabel: String
        get() = Settings.getString("SEMANTICS_matches_enable_label", R.string.matches_enable_label)

    open val disableLabel: String
        get() = Settings.getString("SEMANTICS_matches_disable_label", R.string.matches_disable_label)

    /**
     * The rating dialog offers three answers (positive, negative and neutral), each with a label
     * of its own below.
     */
    open val ratingDialogTitle: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_title", R.string.matches_rating_dialog_title)

    open val ratingDialogMessage: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_message", R.string.matches_rating_dialog_message)

    open val ratingDialogPositiveLabel: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_positive", R.string.matches_rating_dialog_positive)

    open val ratingDialogNegativeLabel: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_negative", R.string.matches_rating_dialog_negative)

    open val ratingDialogNeutralLabel: String
        get() = Settings.getString("SEMANTICS_matches_rating_dialog_neutral", R.string.matches_rating_dialog_neutral)

    /**
     * Shown when a rating cannot be saved; the two texts after it are for a rating that was saved.
     */
    open val ratingErrorMessage: String
        get() = Settings.getString("SEMANTICS_matches_rating_error_message", R.string.matches_rating_error_message)

    open val ratedPositiveMessage: String
        get() = Settings.getString("SEMANTICS_matches_rated_positive_message", R.string.matches_rated_positive_message)

    open val ratedNegativeMessage: String
        get() = Settings.getString("SEMANTICS_matches_rated_negative_message", R.string.matches_rated_negative_message)
}
