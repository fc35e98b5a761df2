/*
 * Pairs a type string with an id, used as a link attached to surveys.
 */
package com.pritelor.library.feature.surveys.version

data class LinkedObject(val type: String, val id: String)
