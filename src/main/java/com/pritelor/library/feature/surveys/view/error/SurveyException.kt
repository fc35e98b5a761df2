package com.pritelor.library.feature.surveys.view.error

/**
 * A failure of the surveys screen, with its cause when there is one.
 */
class SurveyException(message: String, cause: Throwable?) : Exception(message, cause)
