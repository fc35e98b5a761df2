package com.pritelor.library.feature.surveys.view.model

/**
 * An object that surveys are linked to, by type (such as "event") and id.
 */
data class ChoiceViewModel(val type: String, val id: String)
