/*
 * A multi-select answer holds the survey, linked objects, item id, an optional answer id and a
 * nullable list of chosen values. When the list is null, the transformer returns null.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class MultiSelectQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: List<String>?
) : AnswerDTO<List<String>>
