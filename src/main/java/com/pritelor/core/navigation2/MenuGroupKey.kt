package com.pritelor.core.navigation2

/**
 * A section of the navigation menu; pinned sections are shown apart from the scrolling list.
 */
data class MenuGroupKey(val id: Int, val title: String, val isPinned: Boolean)
