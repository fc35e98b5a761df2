package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class TrueFalseQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerDTO {
    /**
     * The answer is held as a String, not a Boolean, and is passed on unchanged.
     */
    override val valueAsObject: Any? get() = value
}
