/*
 * Rebuilds one check box per option on each show and sends every check change into a single
 * subject. answers copies each list of checked ids into the bound item's answer, so the emitted
 * answer keeps the row's survey, question and linked objects.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.CheckBoxItemViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A question answered with any of its options. Each change answers with all checked options, in
 * the order of the options.
 */
class MultiSelectViewHolder(itemView: View) : QuestionViewHolder<CheckBoxItemViewModel>(itemView) {

    private val options: LinearLayout = itemView.findViewById(R.id.ll_survey_options)
    private val changes = PublishSubject.create<List<String>>()

    override fun show(item: CheckBoxItemViewModel) {
        options.removeAllViews()
        val checked = item.answer.value ?: emptyList()
        item.options.forEach { option ->
            val box = CheckBox(options.context)
            box.text = option.text
            box.tag = option.id
            // The checked state is set before the listener is attached, so drawing the stored
            // answer emits nothing.
            box.isChecked = checked.contains(option.id)
            box.setOnCheckedChangeListener { _, _ -> changes.onNext(checkedIds()) }
            options.addView(box)
        }
    }

    /**
     * Reads the ids back from the boxes' tags in child order. With no box checked it gives an
     * empty list.
     */
    private fun checkedIds(): List<String> =
        (0 until options.childCount)
            .map { options.getChildAt(it) as CheckBox }
            .filter { it.isChecked }
            .map { it.tag as String }

    override fun answers(): Observable<AnswerViewModel<*>> =
        changes.map { ids -> item!!.answer.copy(value = ids) }
}
