package com.pritelor.library.feature.recommendation

/**
 * A kind of object that matches are asked for: its short type (such as "a" for attendees) and,
 * optionally, its subtype.
 */
data class CellInfo(val type: String, val subType: String?)
