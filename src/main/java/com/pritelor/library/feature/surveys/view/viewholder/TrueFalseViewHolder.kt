/*
 * Works like the single-select row, through the shared showOptions and checkedOptions helpers,
 * with the item's two options as radio buttons.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.RadioGroup
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.DropdownItemViewModel
import io.reactivex.Observable

/**
 * A true/false question, answered with one of its two options.
 */
class TrueFalseViewHolder(itemView: View) : QuestionViewHolder<DropdownItemViewModel>(itemView) {

    private val options: RadioGroup = itemView.findViewById(R.id.rg_survey_options)

    override fun show(item: DropdownItemViewModel) {
        showOptions(options, item.options, item.answer.value)
    }

    /**
     * Dropping an id equal to the stored answer keeps a check made by show from being sent back as
     * a new answer.
     */
    override fun answers(): Observable<AnswerViewModel<*>> =
        checkedOptions(options)
            .filter { id -> id != item?.answer?.value }
            .map { id -> item!!.answer.copy(value = id) }
}
