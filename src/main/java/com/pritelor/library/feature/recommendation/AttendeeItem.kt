package com.pritelor.library.feature.recommendation

/**
 * One match as the search service gives it: the id of the matched object, its type, the kind of
 * row it is shown in (a Match.ItemKind name), its label and its tags.
 */
data class AttendeeItem(
    val id: String,
    val type: CellInfo,
    val kind: String,
    val label: String?,
    val tags: MutableList<String>
)
