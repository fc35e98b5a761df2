/*
 * Survey id, linked objects and submitted flag, used both as submission input and as success
 * payload.
 */
package com.pritelor.library.feature.surveys.submit

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class SubmitDTO(val surveyId: String,
                     val linkedObjects: List<LinkedObjectDTO>,
                     val submitted: Boolean)
