package com.pritelor.core.navigation2

import android.net.Uri

/**
 * One entry of the navigation menu as read from the event database.
 *
 * @param index the entry's position across all sections
 */
data class MenuItemSource(
        val id: Int,
        val icon: String,
        val title: String,
        val uri: Uri,
        val options: String,
        val index: Int)
