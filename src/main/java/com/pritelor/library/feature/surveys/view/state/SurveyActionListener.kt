package com.pritelor.library.feature.surveys.view.state

import com.pritelor.library.feature.surveys.view.model.SurveyItem

/**
 * What the surveys screen shows: the login prompt (empty state), loading, an error, or the survey
 * rows (none when there are no surveys).
 */
data class SurveyActionListener(
    private val loading: Boolean = false,
    private val error: Throwable? = null,
    private val surveys: List<SurveyItem> = emptyList(),
    private val emptyState: Boolean = false
) {
    fun isLoading(): Boolean = loading

    fun error(): Throwable? = error

    fun items(): List<SurveyItem> = surveys

    fun isEmptyState(): Boolean = emptyState
}
