package com.pritelor.app.websurvey.menu

import com.pritelor.core.menu.BaseMenuItem

/**
 * The navigation menu of products that offer web surveys, whose screens register their rows like
 * any other screen.
 */
class WebSurveyMenuItem : BaseMenuItem()
