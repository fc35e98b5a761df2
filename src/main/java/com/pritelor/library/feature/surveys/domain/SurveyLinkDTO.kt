/*
 * Carries a survey link's type, its survey type, and an optional linked object and parent.
 */
package com.pritelor.library.feature.surveys.domain

data class SurveyLinkDTO(val linkType: String, val surveyType: String, val linkedObject: LinkedObjectDTO? = null, val linkParent: String? = null)
