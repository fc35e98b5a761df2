/*
 * Question survey item for a numeric scale: its bounds with their labels, plus a default value and
 * an increment that may both be null.
 */
package com.pritelor.library.feature.surveys.items

import com.pritelor.library.feature.surveys.data.items.QuestionSurveyItem

data class RatingQuestionItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : QuestionSurveyItem
