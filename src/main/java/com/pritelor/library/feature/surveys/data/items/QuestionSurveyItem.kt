package com.pritelor.library.feature.surveys.data.items

import com.pritelor.library.feature.surveys.items.SurveyItem

/**
 * A survey item the user answers.
 */
interface QuestionSurveyItem : SurveyItem
