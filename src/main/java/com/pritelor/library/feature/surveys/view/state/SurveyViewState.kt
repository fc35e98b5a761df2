package com.pritelor.library.feature.surveys.view.state

import com.pritelor.library.feature.surveys.view.SurveyMapper
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitItem
import com.pritelor.library.feature.surveys.view.model.SurveyItem

/**
 * One change of the surveys screen; reduce applies it to the state shown before.
 */
sealed class SurveyViewState {

    abstract fun reduce(previous: SurveyActionListener): SurveyActionListener

    /**
     * The user must log in before surveys can be shown.
     */
    class Toggled : SurveyViewState() {
        override fun reduce(previous: SurveyActionListener) = SurveyActionListener(emptyState = true)
    }

    class Loading : SurveyViewState() {
        override fun reduce(previous: SurveyActionListener) = previous.copy(loading = true, error = null, emptyState = false)
    }

    class Error(private val error: Throwable) : SurveyViewState() {
        override fun reduce(previous: SurveyActionListener) = previous.copy(loading = false, error = error)
    }

    /**
     * No survey is linked to the object.
     */
    class Empty : SurveyViewState() {
        override fun reduce(previous: SurveyActionListener) = SurveyActionListener()
    }

    class Surveys(private val items: List<SurveyItem>) : SurveyViewState() {
        override fun reduce(previous: SurveyActionListener) = SurveyActionListener(surveys = items)
    }

    /**
     * A survey was submitted: its submit row is replaced.
     */
    class SubmitSuccess(private val submitItem: SubmitItem) : SurveyViewState() {
        override fun reduce(previous: SurveyActionListener) = previous.copy(surveys = previous.items().map {
            if (it is SubmitItem && it.surveyId == submitItem.surveyId && it.linkedObjects == submitItem.linkedObjects) submitItem else it
        })
    }

    /**
     * An answer was saved: the question it answers shows it.
     */
    class AnswerChanged(private val answer: AnswerViewModel<*>, private val mapper: SurveyMapper) : SurveyViewState() {
        override fun reduce(previous: SurveyActionListener) = previous.copy(surveys = previous.items().map {
            mapper.applyAnswer(it, answer) ?: it
        })
    }
}
