package com.pritelor.library.feature.recommendation

/**
 * The matches a search found, whether they were filtered, and whether the user may switch the
 * filter.
 */
data class QueryResult(
    val items: List<AttendeeItem>,
    val isFiltered: Boolean,
    val isFilterVisible: Boolean
)
