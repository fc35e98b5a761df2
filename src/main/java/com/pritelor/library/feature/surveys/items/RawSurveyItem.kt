/*
 * Flat survey item record in which options and parameters stay as plain strings, and questionType
 * may be null.
 */
package com.pritelor.library.feature.surveys.items

data class RawSurveyItem (
    val id: String,
    val title: String,
    val type: String,
    val questionType: String?,
    val active: Boolean,
    val position: Int,
    val externalId: String?,
    val surveyId: String,
    val options: String?,
    val parameters: String?
)
