/*
 * Maps the rating scale onto the seek bar's zero-based progress. show sets the bar's max and
 * position from the item. While subscribed, answers listens to the bar, turns progress back into a
 * value with valueAt and copies that value into the bound item's answer.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.RatingItemViewModel
import io.reactivex.Observable

/**
 * A question answered with a value on a scale. The value is answered when the user lets go of the
 * bar.
 */
class RatingViewHolder(itemView: View) : QuestionViewHolder<RatingItemViewModel>(itemView) {

    private val bar: SeekBar = itemView.findViewById(R.id.sb_survey_rating)
    private val minLabel: TextView = itemView.findViewById(R.id.tv_survey_min)
    private val maxLabel: TextView = itemView.findViewById(R.id.tv_survey_max)
    private val valueLabel: TextView = itemView.findViewById(R.id.tv_survey_value)

    override fun show(item: RatingItemViewModel) {
        minLabel.text = item.minText
        maxLabel.text = item.maxText
        // With minValue 1, maxValue 10 and increment 2, the bar runs from 0 to 4, which valueAt
        // turns into 1, 3, 5, 7 and 9.
        bar.max = (item.maxValue - item.minValue) / step(item)
        val value = item.answer.value ?: item.default ?: item.minValue
        // A stored value between steps rounds down: a value of 6 on that scale gives progress 2,
        // which shows as 5.
        bar.progress = (value - item.minValue) / step(item)
        // The label stays blank until there is a stored answer, even when the bar sits at the
        // default.
        valueLabel.text = if (item.answer.value != null) value.toString() else ""
    }

    override fun answers(): Observable<AnswerViewModel<*>> =
        Observable.create<Int> { emitter ->
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only drags by the user update the label, so positioning the bar in show
                    // leaves the label alone.
                    item?.let { if (fromUser) valueLabel.text = valueAt(it, progress).toString() }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    item?.let { emitter.onNext(valueAt(it, seekBar.progress)) }
                }
            })
            emitter.setCancellable { bar.setOnSeekBarChangeListener(null) }
        }
            .map { value -> item!!.answer.copy(value = value) }

    /**
     * A null, zero or negative increment counts as 1, which keeps the divisions in show from
     * failing.
     */
    private fun step(item: RatingItemViewModel): Int = item.increment?.takeIf { it > 0 } ?: 1

    private fun valueAt(item: RatingItemViewModel, progress: Int): Int = item.minValue + progress * step(item)
}
