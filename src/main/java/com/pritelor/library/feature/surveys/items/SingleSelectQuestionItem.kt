/*
 * Question survey item that carries a list of options along with its title, active flag and
 * optional external id.
 */
package com.pritelor.library.feature.surveys.items

import com.pritelor.library.feature.surveys.data.items.QuestionSurveyItem

data class SingleSelectQuestionItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean,
    val options: List<SurveyOption>
) : QuestionSurveyItem
