package com.pritelor.router.data

/**
 * Whether the router still looks for a scope to handle a path.
 */
enum class SearchMode {
    /**
     * Every scope is tried in turn.
     */
    All,

    /**
     * A scope has taken the path; the search is over.
     */
    None
}
