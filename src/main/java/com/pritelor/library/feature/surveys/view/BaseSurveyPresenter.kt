/*
 * Common base type that ties survey presenters to the SurveyView contract.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.core.presenter.BasePresenter

abstract class BaseSurveyPresenter : BasePresenter<SurveyView>()
