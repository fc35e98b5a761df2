package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class TextQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerDTO {
    /**
     * Hands back the text unchanged; a null value stays null.
     */
    override val valueAsObject: Any? get() = value
}
