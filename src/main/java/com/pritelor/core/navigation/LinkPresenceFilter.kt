package com.pritelor.core.navigation

/**
 * Function to check if a navigation item has a link or not.
 */
object LinkPresenceFilter : (NavigationItem) -> Boolean {

    override fun invoke(item: NavigationItem): Boolean {
        // A null or empty stored link fails. Any other text passes, even plain spaces.
        return item.linkUri.toString().isNotEmpty()
    }
}
