package com.pritelor.library.feature.surveys.items

/**
 * A stored survey with its items in order. version is the data version of the sync that brought
 * it.
 */
data class Survey(
    val id: String,
    val title: String,
    val active: Boolean,
    val externalId: String?,
    val version: String?,
    val type: String?,
    val linkType: String?,
    val linkParent: String?,
    val visible: Boolean,
    val items: List<SurveyItem>
)
