package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.QuestionItem
import io.reactivex.Observable

/**
 * The row of a question. bind shows the question and gives the answers the user makes in it;
 * update shows a changed answer without rebinding.
 */
abstract class QuestionViewHolder<T : QuestionItem<*, *>>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected val question: TextView = itemView.findViewById(R.id.tv_survey_question)

    /**
     * The item last bound or updated; answers are made against it.
     */
    protected var item: T? = null

    /**
     * Shows the item; the returned stream emits each answer the user makes until it is disposed.
     */
    fun bind(item: T): Observable<AnswerViewModel<*>> {
        this.item = item
        question.text = item.text
        show(item)
        return answers()
    }

    fun update(item: T) {
        this.item = item
        show(item)
    }

    /**
     * Shows the item's answer and choices.
     */
    protected abstract fun show(item: T)

    /**
     * The answers the user makes in this row.
     */
    protected abstract fun answers(): Observable<AnswerViewModel<*>>
}
