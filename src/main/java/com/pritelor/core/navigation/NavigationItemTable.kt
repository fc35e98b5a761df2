/*
 * Names the navigation item table and its columns, and gives the positions at which the six listed
 * columns are read from a query's rows.
 */
package com.pritelor.core.navigation

/**
 * Schema class for navigation items table
 */
object NavigationItemTable {
    const val tableName: String = "navigation_item"

    private val serialColumn: String = "serial"
    private val sectionRefColumn: String = "navigation_section_ref"
    private val iconColumn: String = "icon"
    private val titleColumn: String = "title"
    private val linkColumn: String = "link"
    private val optionsColumn: String = "options"
    const val deviceColumn: String = "device"
    const val sortOrderColumn: String = "sort_order"

    /**
     * The indexes below are positions in this array, so reordering it means changing them to
     * match; for example, titleIndex 3 is titleColumn.
     */
    val columns: Array<String> = arrayOf(serialColumn, sectionRefColumn, iconColumn, titleColumn, linkColumn, optionsColumn)

    const val idIndex: Int = 0
    const val sectionIdIndex: Int = 1
    const val iconIndex: Int = 2
    const val titleIndex: Int = 3
    const val linkUriIndex: Int = 4
    const val optionsIndex: Int = 5
}
