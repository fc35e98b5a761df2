/*
 * Holds one survey's answers together with their linked objects and whether they were submitted.
 */
package com.pritelor.library.feature.surveys.answer

import com.pritelor.library.feature.surveys.version.LinkedObject

data class SurveyAnswer(
        val surveyId: String,
        val linkedObjects: List<LinkedObject>,
        val submitted: Boolean,
        val answers: List<Answer<*>>
)
