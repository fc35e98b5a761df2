/*
 * Pairs a type with an id; as a data class it compares by both.
 */
package com.pritelor.library.feature.surveys.domain

data class LinkedObjectDTO(val type: String, val id: String)
