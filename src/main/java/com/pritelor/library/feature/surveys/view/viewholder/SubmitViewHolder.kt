package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SubmitItem
import io.reactivex.Observable

/**
 * The submit row of a survey; a survey that was submitted can't be submitted again.
 */
class SubmitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val button: Button = itemView.findViewById(R.id.btn_survey_submit)

    /**
     * Shows the item; the returned stream emits it each time the user taps submit.
     */
    fun bind(item: SubmitItem): Observable<SubmitItem> {
        button.text = item.status
        button.isEnabled = !item.submitted
        return Observable.create { emitter ->
            button.setOnClickListener { emitter.onNext(item) }
            emitter.setCancellable { button.setOnClickListener(null) }
        }
    }
}
