/*
 * Answer to one survey item holding a string; answerId may be null.
 */
package com.pritelor.library.feature.surveys.answer

data class StringAnswer(
  override val surveyItemId: String,
  override val answerId: String?,
  override val value: String
) : Answer<String>
