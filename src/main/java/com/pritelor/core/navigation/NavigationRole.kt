package com.pritelor.core.navigation

/**
 * Data class for navigation roles
 */
data class NavigationRole(val id: Int, val navigationItemId: Int, val roleId: Int)
