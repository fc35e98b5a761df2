package com.pritelor.library.feature.surveys

import com.pritelor.screen.ScreenDescriptor

/**
 * The surveys screen, with the texts it shows.
 */
interface SurveysComponent : ScreenDescriptor {

    fun getConfig(): SurveyConfig
}
