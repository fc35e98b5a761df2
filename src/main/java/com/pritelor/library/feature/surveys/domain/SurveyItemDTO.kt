package com.pritelor.library.feature.surveys.domain

/**
 * One item of a survey as the screens use it.
 */
interface SurveyItemDTO {
    val id: String
    val title: String
}
