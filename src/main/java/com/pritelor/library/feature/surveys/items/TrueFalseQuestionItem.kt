/*
 * Holds a true/false question with its options, as one of a survey's question items.
 */
package com.pritelor.library.feature.surveys.items

import com.pritelor.library.feature.surveys.data.items.QuestionSurveyItem

data class TrueFalseQuestionItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean,
    val options: List<SurveyOption>) : QuestionSurveyItem
