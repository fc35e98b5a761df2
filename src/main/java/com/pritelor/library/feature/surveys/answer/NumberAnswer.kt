/*
 * Answer to one survey item holding an integer; answerId may be null.
 */
package com.pritelor.library.feature.surveys.answer

data class NumberAnswer(
  override val surveyItemId: String,
  override val answerId: String?,
  override val value: Int
) : Answer<Int>
