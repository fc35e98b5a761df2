/*
 * Shows a survey as a RecyclerView list of header, question and submit rows, and turns what the
 * user does there into Rx streams. Each item's runtime class picks a view type, and the view type
 * picks the row layout and holder. Question and submit holders expose streams whose emissions are
 * forwarded into two relays, which callers read through getAnswers and getSubmits. Each
 * subscription made while binding is kept on its row view's tag and in a shared
 * CompositeDisposable, so recycling or dispose can release it. New lists go through updateItems,
 * which diffs the old and new lists off the main thread and then applies the result on the main
 * thread.
 */
package com.pritelor.library.feature.surveys.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.QuestionItem
import com.pritelor.library.feature.surveys.view.model.SurveyItem
import com.pritelor.library.feature.surveys.view.model.CheckBoxItemViewModel
import com.pritelor.library.feature.surveys.view.model.RatingItemViewModel
import com.pritelor.library.feature.surveys.view.model.MultipleChoiceItemViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitItem
import com.pritelor.library.feature.surveys.view.model.TextItemViewModel
import com.pritelor.library.feature.surveys.view.model.HeaderViewModel
import com.pritelor.library.feature.surveys.view.model.DropdownItemViewModel
import com.pritelor.library.feature.surveys.view.viewholder.MultiSelectViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.QuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.RatingViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SingleSelectViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SubmitViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.TextQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.TitleViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.TrueFalseViewHolder

class SurveyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Backs every position and the item count, and is replaced only inside the main-thread callback
   * of updateItems, so it stays in step with the changes dispatched to RecyclerView.
   */
  private var items: List<SurveyItem> = mutableListOf()

  /**
   * Relays have no terminal events, so one relay can keep forwarding answers from many bound rows
   * over time, and subscribers see only emissions made after they subscribe.
   */
  private val answerRelay = com.jakewharton.rxrelay2.PublishRelay.create<AnswerViewModel<*>>()

  private val submitRelay = com.jakewharton.rxrelay2.PublishRelay.create<SubmitItem>()

  /**
   * Holds the binding subscriptions; releaseHolder takes a row's entry out when that row is
   * recycled.
   */
  private val disposables = io.reactivex.disposables.CompositeDisposable()

  /**
   * The diff still in flight, disposed when a newer update starts so that a slower, older result
   * cannot replace newer items.
   */
  private var pendingDiff: io.reactivex.disposables.Disposable? = null

  /**
   * The value from getItemViewType selects both the layout to inflate and the holder class that
   * wraps it.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      HEADER_VIEW_TYPE -> TitleViewHolder(inflater.inflate(R.layout.survey_title_row, parent, false))
      TEXT_VIEW_TYPE -> TextQuestionViewHolder(inflater.inflate(R.layout.survey_text_question_row, parent, false))
      SINGLE_SELECT_TYPE -> SingleSelectViewHolder(inflater.inflate(R.layout.survey_single_select_question_row, parent, false))
      MULTI_SELECT_TYPE -> MultiSelectViewHolder(inflater.inflate(R.layout.survey_multi_select_question_row, parent, false))
      RATING_TYPE -> RatingViewHolder(inflater.inflate(R.layout.survey_rating_question_row, parent, false))
      TRUE_FALSE_TYPE -> TrueFalseViewHolder(inflater.inflate(R.layout.survey_true_false_question_row, parent, false))
      SUBMIT_TYPE -> SubmitViewHolder(inflater.inflate(R.layout.survey_submit_row, parent, false))
      else -> null
    } as RecyclerView.ViewHolder
  }

  /**
   * DiffUtil passes the new item as the payload (see getChangePayload), so a single question
   * payload lets the holder update in place. For example, old and new questions that both have id
   * 7 but different contents yield one payload, the new item. An empty payload list, several
   * payloads or a non-question payload falls through to super, which runs the two-argument full
   * bind.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    if (payloads.size == 1 && payloads[0] is QuestionItem<*, *>) {
      val payload = payloads[0]
      when (holder) {
        is TextQuestionViewHolder -> holder.update(payload as TextItemViewModel)
        is SingleSelectViewHolder -> holder.update(payload as MultipleChoiceItemViewModel)
        is MultiSelectViewHolder -> holder.update(payload as CheckBoxItemViewModel)
        is RatingViewHolder -> holder.update(payload as RatingItemViewModel)
        is TrueFalseViewHolder -> holder.update(payload as DropdownItemViewModel)
        else -> super.onBindViewHolder(holder, position, payloads)
      }
    } else {
      super.onBindViewHolder(holder, position, payloads)

    }
  }

  /**
   * The holder type comes from the item's class at this position, so each cast matches. Question
   * and submit rows subscribe to their holder's stream here.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is TitleViewHolder -> holder.bind(items[position] as HeaderViewModel)

      is TextQuestionViewHolder -> bindQuestion(holder, items[position] as TextItemViewModel)

      is SingleSelectViewHolder -> bindQuestion(holder, items[position] as MultipleChoiceItemViewModel)

      is MultiSelectViewHolder -> bindQuestion(holder, items[position] as CheckBoxItemViewModel)

      is RatingViewHolder -> bindQuestion(holder, items[position] as RatingItemViewModel)

      is TrueFalseViewHolder -> bindQuestion(holder, items[position] as DropdownItemViewModel)

      is SubmitViewHolder -> bindSubmit(holder, items[position] as SubmitItem)
    }
  }

  /**
   * Disposing here stops a reused view's old subscription before the view is bound to a different
   * item.
   */
  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    releaseHolder(holder)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  /**
   * Item classes not listed here map to -1.
   */
  override fun getItemViewType(position: Int): Int {
    return when (items[position]) {
      is HeaderViewModel -> HEADER_VIEW_TYPE
      is TextItemViewModel -> TEXT_VIEW_TYPE
      is SubmitItem -> SUBMIT_TYPE
      is MultipleChoiceItemViewModel -> SINGLE_SELECT_TYPE
      is CheckBoxItemViewModel -> MULTI_SELECT_TYPE
      is RatingItemViewModel -> RATING_TYPE
      is DropdownItemViewModel -> TRUE_FALSE_TYPE
      else -> {
        -1
      }
    }
  }

  fun getAnswers(): io.reactivex.Observable<AnswerViewModel<*>> = answerRelay

  fun getSubmits(): io.reactivex.Observable<SubmitItem> = submitRelay

  /**
   * The callback captures the current items as the old list. Items are swapped only in the
   * subscribe callback, right before dispatchUpdatesTo, so getItemCount agrees with the changes
   * being dispatched.
   */
  fun updateItems(newItems: List<SurveyItem>) {
    // The diff is computed off the main thread, then the new list is applied on the main thread
    pendingDiff?.dispose()
    pendingDiff = io.reactivex.Single.just(SurveyDiffCallback(items, newItems))
        .map(DiffResultMapper)
        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe { diffResults, throwable -> items = newItems; diffResults.dispatchUpdatesTo(this) }

  }

  /**
   * Clears the binding subscriptions; the container stays usable for later binds.
   */
  fun dispose() {
    disposables.clear()
  }

  /**
   * The type bound keeps the holder and item types in agreement. Answers are observed on the
   * computation scheduler and pushed into answerRelay, and the disposable is stored on the view
   * tag so releaseHolder can find it.
   */
  private fun <T : QuestionItem<*, *>> bindQuestion(holder: QuestionViewHolder<in T>, item: T) {
    val disposable = holder.bind(item)
        .observeOn(io.reactivex.schedulers.Schedulers.computation())
        .subscribe { answer -> answerRelay.accept(answer) }

    holder.itemView.tag = disposable
    disposables.add(disposable)
  }

  /**
   * Works like bindQuestion, but it forwards the holder's emissions to submitRelay.
   */
  private fun bindSubmit(holder: SubmitViewHolder, item: SubmitItem) {
    val disposable = holder.bind(item)
        .observeOn(io.reactivex.schedulers.Schedulers.computation())
        .subscribe { answer -> submitRelay.accept(answer) }

    holder.itemView.tag = disposable
    disposables.add(disposable)
  }

  /**
   * Only tags holding a Disposable are handled, so title rows, whose tag is never set here, are
   * skipped.
   */
  private fun releaseHolder(holder: RecyclerView.ViewHolder?) {
    val disposable = holder?.itemView?.tag
    if (disposable is io.reactivex.disposables.Disposable) {
      disposable.dispose()
      disposables.remove(disposable)
    }
  }

  internal class SurveyDiffCallback(private val oldItems: List<SurveyItem>, private val newItems: List<SurveyItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
      return oldItems.size
    }

    override fun getNewListSize(): Int {
      return newItems.size
    }

    /**
     * Questions are matched by id, so a question with a changed answer counts as the same row with
     * new contents rather than a removal plus an insertion. Other items are matched by equality.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      val oldItem = oldItems[oldItemPosition]
      val newItem = newItems[newItemPosition]
      return if (oldItem is QuestionItem<*, *> && newItem is QuestionItem<*, *>) {
        oldItem.id == newItem.id
      } else {
        oldItem == newItem
      }
    }

    /**
     * When this returns false for a matched pair, DiffUtil asks getChangePayload for the payload.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      return oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    // The new item is passed as payload so question holders can update in place
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
      // This is returned for every changed pair, including non-question rows, whose payload the
      // three-argument bind sends on to a full bind.
      return newItems[newItemPosition]
    }
  }

  /**
   * The values must stay distinct and must agree between getItemViewType and onCreateViewHolder.
   */
  companion object {

    private const val HEADER_VIEW_TYPE = 0
    private const val TEXT_VIEW_TYPE = 2
    private const val SINGLE_SELECT_TYPE = 3
    private const val MULTI_SELECT_TYPE = 4
    private const val RATING_TYPE = 5
    private const val TRUE_FALSE_TYPE = 6
    private const val SUBMIT_TYPE = 7
  }
}
