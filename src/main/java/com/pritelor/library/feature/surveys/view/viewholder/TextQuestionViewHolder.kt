/*
 * Keeps an edit text in step with the stored answer and turns typing into answers. While
 * subscribed, a text watcher emits each change. The debounce keeps only the last text after 500 ms
 * of quiet, and that text is copied into the bound item's answer if it differs from the stored
 * one.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.text.Editable
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.TextItemViewModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * A free-text question. The text is answered once the user stops typing for a moment.
 */
class TextQuestionViewHolder(itemView: View) : QuestionViewHolder<TextItemViewModel>(itemView) {

    private val answer: EditText = itemView.findViewById(R.id.et_survey_answer)

    override fun show(item: TextItemViewModel) {
        // Leaves the field alone while it already holds the answer, so the cursor stays put.
        if (answer.text.toString() != (item.answer.value ?: "")) {
            answer.setText(item.answer.value ?: "")
        }
    }

    /**
     * The debounce runs its timer on a scheduler that posts to the main looper, so item is read on
     * the main thread. Typing "a", "ab" and "abc" within half a second sends only "abc".
     */
    override fun answers(): Observable<AnswerViewModel<*>> =
        Observable.create<String> { emitter ->
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A setText from show also reaches this point, but its text equals the stored
                    // answer, so the filter drops it.
                    emitter.onNext(s?.toString() ?: "")
                }
            }
            answer.addTextChangedListener(watcher)
            emitter.setCancellable { answer.removeTextChangedListener(watcher) }
        }
            .debounce(500, TimeUnit.MILLISECONDS, Schedulers.from { command -> Handler(Looper.getMainLooper()).post(command) })
            .filter { text -> text != item?.answer?.value }
            .map { text -> item!!.answer.copy(value = text) }
}
