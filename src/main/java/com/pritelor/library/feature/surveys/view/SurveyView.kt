/*
 * Contract between the survey screen and its presenter. The view exposes RxJava streams of its
 * enabled state, edited answers, choice selections and submit rows, and render hands it a
 * SurveyActionListener to draw from.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.core.contract.BaseContract
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitItem
import com.pritelor.library.feature.surveys.view.state.SurveyActionListener
import io.reactivex.Observable

interface SurveyView : BaseContract {

   fun observeEnabled(): Observable<Boolean>

   fun observeAnswers(): Observable<AnswerViewModel<*>>
   fun observeChoices(): Observable<ChoiceViewModel>
   fun observeSubmit(): Observable<SubmitItem>

   fun render(viewState: SurveyActionListener)
}
