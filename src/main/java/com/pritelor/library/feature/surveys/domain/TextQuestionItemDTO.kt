/*
 * A text question holds an id, a title and a string answer, as a QuestionItem.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class TextQuestionItemDTO(override val id: String, override val title: String, override val answer: AnswerDTO<String>) : QuestionItem<String>
