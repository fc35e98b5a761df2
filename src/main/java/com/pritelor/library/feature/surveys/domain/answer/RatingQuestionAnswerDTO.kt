/*
 * A rating answer holds a nullable Int. The transformer turns a non-null rating into a
 * NumberAnswer and returns null for a null rating.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class RatingQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int?
) : AnswerDTO<Int>
