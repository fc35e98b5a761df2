package com.pritelor.core.navigation

/**
 * Data class for Navigation section
 */
data class NavigationSection(val id: Int, val title: String, val pinned: Boolean = false)
