/*
 * Names the navigation section table, the three columns selected, their cursor positions, and two
 * columns used only for filtering and ordering.
 */
package com.pritelor.core.navigation

/**
 * Schema class for navigation sections table
 */
object NavigationSectionTable {
    const val tableName: String = "navigation_section"

    private val serialColumn: String = "serial"
    private val nameColumn: String = "name"
    const val deviceColumn: String = "device"
    const val sortOrderColumn: String = "sort_order"
    private val pinnedColumn: String = "pinned"

    val columns: Array<String> = arrayOf(serialColumn, nameColumn, pinnedColumn)

    /**
     * idIndex reads the serial column, which is the first entry in columns.
     */
    const val idIndex: Int = 0
    const val nameIndex: Int = 1
    const val pinnedIndex: Int = 2
}
