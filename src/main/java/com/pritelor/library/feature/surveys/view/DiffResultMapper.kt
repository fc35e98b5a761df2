/*
 * Turns a survey diff callback into a RecyclerView DiffUtil result, so the diff can run as an
 * RxJava map step while the list is being updated.
 */
package com.pritelor.library.feature.surveys.view

import androidx.recyclerview.widget.DiffUtil

internal object DiffResultMapper : io.reactivex.functions.Function<SurveyAdapter.SurveyDiffCallback, DiffUtil.DiffResult> {

  override fun apply(t: SurveyAdapter.SurveyDiffCallback): DiffUtil.DiffResult = toDiffResult(t)

  private fun toDiffResult(callback: SurveyAdapter.SurveyDiffCallback): DiffUtil.DiffResult {
    return DiffUtil.calculateDiff(callback)
  }
}
