/*
 * Single-select rows and true/false rows share the two helpers here. showOptions rebuilds the
 * radio buttons from the item, and checkedOptions turns the group's check changes into option ids
 * while subscribed. answers drops an id equal to the stored answer and wraps any other id in a
 * copy of the bound item's answer.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.MultipleChoiceItemViewModel
import com.pritelor.library.feature.surveys.view.model.OptionViewModel
import io.reactivex.Observable

/**
 * A question answered with one of its options.
 */
class SingleSelectViewHolder(itemView: View) : QuestionViewHolder<MultipleChoiceItemViewModel>(itemView) {

    private val options: RadioGroup = itemView.findViewById(R.id.rg_survey_options)

    override fun show(item: MultipleChoiceItemViewModel) {
        showOptions(options, item.options, item.answer.value)
    }

    /**
     * While a subscription is live, update makes showOptions call group.check, which fires the
     * listener with the stored answer. The filter keeps that answer from being sent back.
     */
    override fun answers(): Observable<AnswerViewModel<*>> =
        checkedOptions(options)
            .filter { id -> id != item?.answer?.value }
            .map { id -> item!!.answer.copy(value = id) }
}

/**
 * Shows one radio button per option, tagged with the option's id, with the chosen one checked.
 */
internal fun showOptions(group: RadioGroup, options: List<OptionViewModel>, chosen: String?) {
    group.removeAllViews()
    options.forEach { option ->
        val button = RadioButton(group.context)
        // A fresh view id lets group.check find the button, which is why the check comes after
        // addView.
        button.id = View.generateViewId()
        button.text = option.text
        button.tag = option.id
        group.addView(button)
        if (option.id == chosen) {
            group.check(button.id)
        }
    }
}

/**
 * Emits the id of each option the user checks.
 */
internal fun checkedOptions(group: RadioGroup): Observable<String> =
    Observable.create { emitter ->
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            (radioGroup.findViewById<View>(checkedId)?.tag as? String)?.let { emitter.onNext(it) }
        }
        // A checkedId with no matching child, or a child without a String tag, emits nothing.
        emitter.setCancellable { group.setOnCheckedChangeListener(null) }
    }
