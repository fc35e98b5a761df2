/*
 * Converts survey data between domain DTOs and the view models of a survey list, in both
 * directions. mapSurveys builds the flat display list, using mapSurveyItem for each question and
 * toSubmitViewModel for the closing row. toViewAnswer and toDtoAnswer carry single answers across
 * the boundary, and applyAnswer puts an edited answer into its matching row. Every conversion
 * passes linked objects through toViewOptions or toDtoOptions. The only state is the injected
 * config, which is read for the submit button titles.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveyConfig
import com.pritelor.library.feature.surveys.domain.CheckBoxDTO
import com.pritelor.library.feature.surveys.domain.TrueFalseQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.LinkItem
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.MultipleChoiceDTO
import com.pritelor.library.feature.surveys.domain.RatingDTO
import com.pritelor.library.feature.surveys.domain.SurveyItemDTO
import com.pritelor.library.feature.surveys.domain.TextQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.MultiSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.RatingQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.SingleSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TextQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TrueFalseQuestionAnswerDTO
import com.pritelor.library.feature.surveys.submit.SubmitDTO
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.ChoiceAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel
import com.pritelor.library.feature.surveys.view.model.CheckBoxAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.CheckBoxItemViewModel
import com.pritelor.library.feature.surveys.view.model.DropdownAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.DropdownItemViewModel
import com.pritelor.library.feature.surveys.view.model.HeaderViewModel
import com.pritelor.library.feature.surveys.view.model.MultipleChoiceItemViewModel
import com.pritelor.library.feature.surveys.view.model.OptionViewModel
import com.pritelor.library.feature.surveys.view.model.RatingAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.RatingItemViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitItem
import com.pritelor.library.feature.surveys.view.model.SurveyItem
import com.pritelor.library.feature.surveys.view.model.TextAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.TextItemViewModel

class SurveyMapper(private val config: SurveyConfig) {

   /**
    * Flattens every survey into one list made of its header, then its supported questions in
    * source order, then its submit row. Example: surveys with 3 and 2 mappable items give 5 + 4 =
    * 9 rows. An empty input gives an empty list, while a survey with no items still gives a header
    * plus a submit row.
    */
   fun mapSurveys(surveys: List<LinkItem>): List<SurveyItem> {
      return surveys.flatMap { linkSurvey ->
         val surveyViewModels = linkSurvey.items
            .mapNotNull { mapSurveyItem(it) }
            .toMutableList()

         // The header is inserted at index 0 after mapping so it comes before the questions. Items
         // for which mapSurveyItem returned null have already been dropped.
         surveyViewModels.add(0, HeaderViewModel(linkSurvey.title))
         // Appended last, so each survey block ends with its submit row.
         surveyViewModels.add(toSubmitViewModel(linkSurvey.submitDTO))

         surveyViewModels
      }
   }

   /**
    * Picks a view model from the DTO's runtime type and wraps its answer using the same argument
    * order as toViewAnswer. A true/false question becomes a dropdown row that keeps its options.
    * Any other item type returns null, and mapSurveys drops it.
    */
   fun mapSurveyItem(surveyItemDTO: SurveyItemDTO): SurveyItem? {
      return when (surveyItemDTO) {
         is TextQuestionItemDTO -> {
            val answerDto = surveyItemDTO.answer
            val answerModel = TextAnswerViewModel(answerDto.surveyId, toViewOptions(answerDto.linkedObjects), answerDto.surveyItemId, answerDto.answerId, answerDto.value)
            TextItemViewModel(surveyItemDTO.id, surveyItemDTO.title, answerModel)
         }
         is MultipleChoiceDTO -> {
            val answerDto = surveyItemDTO.answer
            return MultipleChoiceItemViewModel(
               id = surveyItemDTO.id,
               text = surveyItemDTO.title,
               options = surveyItemDTO.options.map { OptionViewModel(it.id, it.text) },
               answer = ChoiceAnswerViewModel(answerDto.surveyId, toViewOptions(answerDto.linkedObjects), answerDto.surveyItemId, answerDto.answerId, answerDto.value))
         }
         is CheckBoxDTO -> {
            val answerDto = surveyItemDTO.answer
            return CheckBoxItemViewModel(
               id = surveyItemDTO.id,
               text = surveyItemDTO.title,
               options = surveyItemDTO.options.map { OptionViewModel(it.id, it.text) },
               answer = CheckBoxAnswerViewModel(answerDto.surveyId, toViewOptions(answerDto.linkedObjects), answerDto.surveyItemId, answerDto.answerId, answerDto.value))
         }
         is RatingDTO -> {
            val answerDto = surveyItemDTO.answer
            // Range, labels, default and increment are passed by position, so their order must
            // stay in step with RatingItemViewModel's constructor.
            return RatingItemViewModel(
               surveyItemDTO.id,
               surveyItemDTO.title,
               RatingAnswerViewModel(answerDto.surveyId, toViewOptions(answerDto.linkedObjects), answerDto.surveyItemId, answerDto.answerId, answerDto.value),
               surveyItemDTO.minValue,
               surveyItemDTO.minText,
               surveyItemDTO.maxValue,
               surveyItemDTO.maxText,
               surveyItemDTO.default,
               surveyItemDTO.increment
            )
         }
         is TrueFalseQuestionItemDTO -> {
            val answerDto = surveyItemDTO.answer
            return DropdownItemViewModel(
               id = surveyItemDTO.id,
               text = surveyItemDTO.title,
               options = surveyItemDTO.options.map { OptionViewModel(it.id, it.text) },
               answer = DropdownAnswerViewModel(answerDto.surveyId, toViewOptions(answerDto.linkedObjects), answerDto.surveyItemId, answerDto.answerId, answerDto.value))
         }
         else -> null
      }
   }

   /**
    * Maps a domain answer to the view answer of the same kind: single select becomes choice, multi
    * select becomes checkbox, and true/false becomes dropdown. Unrecognized answer types give
    * null, so callers must handle a missing result.
    */
   fun toViewAnswer(answer: AnswerDTO<*>): AnswerViewModel<*>? {
      return when (answer) {
         is TextQuestionAnswerDTO -> TextAnswerViewModel(answer.surveyId, toViewOptions(answer.linkedObjects), answer.surveyItemId, answer.answerId, answer.value)
         is SingleSelectQuestionAnswerDTO -> ChoiceAnswerViewModel(answer.surveyId, toViewOptions(answer.linkedObjects), answer.surveyItemId, answer.answerId, answer.value)
         is MultiSelectQuestionAnswerDTO -> CheckBoxAnswerViewModel(answer.surveyId, toViewOptions(answer.linkedObjects), answer.surveyItemId, answer.answerId, answer.value)
         is RatingQuestionAnswerDTO -> RatingAnswerViewModel(answer.surveyId, toViewOptions(answer.linkedObjects), answer.surveyItemId, answer.answerId, answer.value)
         is TrueFalseQuestionAnswerDTO -> DropdownAnswerViewModel(answer.surveyId, toViewOptions(answer.linkedObjects), answer.surveyItemId, answer.answerId, answer.value)
         else -> null
      }
   }

   /**
    * Reverses toViewAnswer with the same pairings. The view model's questionId and questionType go
    * into the two slots that toViewAnswer filled from surveyItemId and answerId. Any other view
    * answer type gives null.
    */
   fun toDtoAnswer(answer: AnswerViewModel<*>): AnswerDTO<*>? {
      return when (answer) {
         is TextAnswerViewModel -> TextQuestionAnswerDTO(answer.surveyId, toDtoOptions(answer.linkedObjects), answer.questionId, answer.questionType, answer.value)
         is ChoiceAnswerViewModel -> SingleSelectQuestionAnswerDTO(answer.surveyId, toDtoOptions(answer.linkedObjects), answer.questionId, answer.questionType, answer.value)
         is CheckBoxAnswerViewModel -> MultiSelectQuestionAnswerDTO(answer.surveyId, toDtoOptions(answer.linkedObjects), answer.questionId, answer.questionType, answer.value)
         is RatingAnswerViewModel -> RatingQuestionAnswerDTO(answer.surveyId, toDtoOptions(answer.linkedObjects), answer.questionId, answer.questionType, answer.value)
         is DropdownAnswerViewModel -> TrueFalseQuestionAnswerDTO(answer.surveyId, toDtoOptions(answer.linkedObjects), answer.questionId, answer.questionType, answer.value)
         else -> null
      }
   }

   /**
    * Builds the closing row of a survey. The submitted flag is stored on the row and also picks
    * its button title.
    */
   fun toSubmitViewModel(submitDTO: SubmitDTO): SubmitItem {
      // Example: submitted = true shows config.submittedButtonTitle, and submitted = false shows
      // config.submitButtonTitle.
      val status = if (submitDTO.submitted) config.submittedButtonTitle else config.submitButtonTitle
      return SubmitItem(submitDTO.surveyId, toViewOptions(submitDTO.linkedObjects), status, submitDTO.submitted)
   }

   /**
    * The button title is dropped here, so only the survey id, linked objects and submitted flag go
    * back to the domain.
    */
   fun toSubmitDto(viewModel: SubmitItem): SubmitDTO {
      return SubmitDTO(viewModel.surveyId, toDtoOptions(viewModel.linkedObjects), viewModel.submitted)
   }

   /**
    * Returns a copy of the row with the new answer only when survey id, question id and linked
    * objects all match the row's current answer. Otherwise it returns null, and it always returns
    * null for header and submit rows. Linked objects are compared with list equality, so their
    * order and length must match too. The answer must be of the row's own kind, because a match
    * paired with a different answer class fails the cast with ClassCastException.
    */
   fun applyAnswer(item: SurveyItem, answer: AnswerViewModel<*>): SurveyItem? {
      return when (item) {
         is TextItemViewModel -> item.takeIf { item.answer.surveyId == answer.surveyId && item.answer.questionId == answer.questionId && item.answer.linkedObjects == answer.linkedObjects }?.copy(answer = answer as TextAnswerViewModel)
         is MultipleChoiceItemViewModel -> item.takeIf { item.answer.surveyId == answer.surveyId && item.answer.questionId == answer.questionId && item.answer.linkedObjects == answer.linkedObjects }?.copy(answer = answer as ChoiceAnswerViewModel)
         is CheckBoxItemViewModel -> item.takeIf { item.answer.surveyId == answer.surveyId && item.answer.questionId == answer.questionId && item.answer.linkedObjects == answer.linkedObjects }?.copy(answer = answer as CheckBoxAnswerViewModel)
         is RatingItemViewModel -> item.takeIf { item.answer.surveyId == answer.surveyId && item.answer.questionId == answer.questionId && item.answer.linkedObjects == answer.linkedObjects }?.copy(answer = answer as RatingAnswerViewModel)
         is DropdownItemViewModel -> item.takeIf { item.answer.surveyId == answer.surveyId && item.answer.questionId == answer.questionId && item.answer.linkedObjects == answer.linkedObjects }?.copy(answer = answer as DropdownAnswerViewModel)
         else -> null
      }
   }

   /**
    * Keeps order and size and copies type and id one to one, so an empty list stays empty.
    * toDtoOptions does the reverse, so a round trip gives back the same types and ids.
    */
   fun toViewOptions(options: List<LinkedObjectDTO>): List<ChoiceViewModel> {
      return options.map { ChoiceViewModel(it.type, it.id) }
   }

   fun toDtoOptions(choices: List<ChoiceViewModel>): List<LinkedObjectDTO> {
      return choices.map { LinkedObjectDTO(it.type, it.id) }
   }
}
