/*
 * Models a choice question that takes one string answer, with options; equality and hashing cover
 * id, title, options and answer.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

class MultipleChoiceDTO(override val id: String,
                        override val title: String,
                        val options: List<OptionDTO>,
                        override val answer: AnswerDTO<String>) : QuestionItem<String> {
    /**
     * Matches only another MultipleChoiceDTO, so a CheckBoxDTO with identical fields is never
     * equal to it.
     */
    override fun equals(other: Any?): Boolean = this === other || other is MultipleChoiceDTO
            && id == other.id
            && title == other.title
            && options == other.options
            && answer == other.answer

    /**
     * The same 31-based fold as the other items, written nested: ((id*31 + title)*31 + options)*31
     * + answer.
     */
    override fun hashCode(): Int {
        return (31 *
                (31 * (31 * id.hashCode() + title.hashCode())
                        + options.hashCode()) + answer.hashCode())
    }

    override fun toString(): String {
        return "SingleSelectQuestionItemDTO(id=$id, title=$title, options=$options, answer=$answer)"
    }
}
