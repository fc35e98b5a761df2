package com.pritelor.library.feature.recommendation

/**
 * Options of a match search. filtered asks for the filtered (true) or the full (false) list; null
 * leaves the choice to the search service.
 */
data class QueryOptions(val filtered: Boolean?)
