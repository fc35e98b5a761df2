/*
 * Models a multi-select question with its options and an answer whose value is a list of strings;
 * equality and hashing cover all four fields.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

class CheckBoxDTO(override val id: String,
                  override val title: String,
                  val options: List<OptionDTO>,
                  override val answer: AnswerDTO<List<String>>) : QuestionItem<List<String>> {

    /**
     * List equality depends on order, so the same options in another order make two items unequal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is CheckBoxDTO
                && id == other.id
                && title == other.title
                && options == other.options
                && answer == other.answer
    }

    /**
     * Folds each field in with factor 31, over the same fields equals compares.
     */
    override fun hashCode(): Int {
        var r = id.hashCode()
        r = 31 * r + title.hashCode()
        r = 31 * r + options.hashCode()
        r = 31 * r + answer.hashCode()
        return r
    }

    override fun toString(): String {
        return "MultiSelectQuestionItemDTO(id=$id, title=$title, options=$options, answer=$answer)"
    }
}
