package com.pritelor.library.feature.surveys.data.items

/**
 * A question answered with free text.
 */
data class TextItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean
) : QuestionSurveyItem
