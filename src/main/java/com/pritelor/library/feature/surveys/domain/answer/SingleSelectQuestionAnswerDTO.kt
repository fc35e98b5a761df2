package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class SingleSelectQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerDTO {
    /**
     * Exposes the stored string as is, so callers get null when no value is set.
     */
    override val valueAsObject: Any? get() = value
}
