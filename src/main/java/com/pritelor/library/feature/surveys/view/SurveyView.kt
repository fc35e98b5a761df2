package com.pritelor.library.feature.surveys.view

import com.pritelor.core.contract.BaseContract
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitItem
import com.pritelor.library.feature.surveys.view.listener.SurveyActionListener
import io.a.r

interface SurveyView : BaseContract {

   fun observeEnabled(): r<Boolean>

   /**
    * Streams the view produces for the presenter: answer changes, linked-object choices and submit
    * items.
    */
   fun observeAnswers(): r<AnswerViewModel<*>>
   fun observeChoices(): r<ChoiceViewModel>
   fun observeSubmit(): r<SubmitItem>

   fun setActionListener(listener: SurveyActionListener)
}
