package com.pritelor.library.feature.recommendation

/**
 * A search for the matches of a source (such as an event id, or null for none) among the given
 * kinds of objects.
 */
data class AttendeeQuery(
    val sourceId: String?,
    val types: List<CellInfo>,
    val options: QueryOptions
)
