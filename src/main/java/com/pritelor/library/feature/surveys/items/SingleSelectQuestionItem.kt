package com.pritelor.library.feature.surveys.items

/**
 * Same fields as MultiSelectQuestionItem; only the type marks it as single-select.
 */
data class SingleSelectQuestionItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean,
    val options: List<SurveyOption>
) : SurveyItem2
