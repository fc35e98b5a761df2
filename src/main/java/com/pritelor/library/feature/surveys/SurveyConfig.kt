/*
 * Texts of the surveys screens: the empty view's title, subtitle and call to action for the
 * logged-out, empty and error states, the submit button before and after submission, and the
 * details section's title and subtitle.
 */
package com.pritelor.library.feature.surveys

/**
 * The texts of the surveys screens.
 */
interface SurveyConfig {
    val emptyViewLoginTitle: String
    val emptyViewLoginSubtitle: String
    val emptyViewLoginCallToAction: String
    val emptyViewEmptyTitle: String
    val emptyViewEmptySubtitle: String
    val emptyViewErrorTitle: String
    val emptyViewErrorSubtitle: String
    val submitButtonTitle: String
    val submittedButtonTitle: String
    val detailsSectionTitle: String
    val detailsSectionSubtitle: String
}
