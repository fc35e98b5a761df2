/*
 * Builds submission records. The submitted flag is taken from the answer and falls back to false
 * when there is no answer. The class is open so the build step can be overridden.
 */
package com.pritelor.library.feature.surveys.submit

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.answer.SurveyAnswer

open class SubmitDtoFactory {
    open fun buildSubmitDTO(surveyId: String, linkedObjects: List<LinkedObjectDTO>, answer: SurveyAnswer?): SubmitDTO
            = SubmitDTO(surveyId, linkedObjects, answer?.submitted ?: false)
}
