/*
 * Holds one link tying a survey to an object by id and type.
 */
package com.pritelor.library.feature.surveys.items

data class Link(
    val id: String,
    val surveyId: String,
    val active: Boolean,
    val objectId: String,
    val objectType: String
)
