/*
 * A true/false question holds an id, a title, its selectable options and a string answer, as a
 * QuestionItem.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class TrueFalseQuestionItemDTO(override val id: String, override val title: String, val options: List<OptionDTO>, override val answer: AnswerDTO<String>) : QuestionItem<String>
