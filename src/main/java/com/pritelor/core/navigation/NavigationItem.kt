/*
 * Holds one navigation entry read from the database, with itemId simply returning the same value
 * as id.
 */
package com.pritelor.core.navigation

import android.net.Uri

/**
 * Data class for navigation item.
 */
data class NavigationItem(
        val id: Int,
        val sectionId: Int,
        val icon: String,
        val title: String,
        val linkUri: Uri,
        val options: String = "") {

    val itemId: Int
        get() { return id }
}
