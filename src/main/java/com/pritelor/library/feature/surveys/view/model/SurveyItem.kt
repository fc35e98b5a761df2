package com.pritelor.library.feature.surveys.view.model

/**
 * One row of the surveys list: a survey's title, one of its questions, or its submit row.
 */
interface SurveyItem
