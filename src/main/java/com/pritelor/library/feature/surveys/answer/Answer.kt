package com.pritelor.library.feature.surveys.answer

/**
 * One answer to one survey item. The value's type follows the question: a string, a number or a
 * list of strings. answerId may be null.
 */
interface Answer<out T> {
  val surveyItemId: String
  val answerId: String?
  val value: T
}
