/*
 * Names the navigation role table and the columns selected from it, with the cursor position each
 * column is read at.
 */
package com.pritelor.core.navigation

/**
 * Schema class for navigation roles table
 */
object NavigationRoleTable {

    const val tableName: String = "navigation_roles"

    private val idColumn: String = "id"
    private val navigationIdColumn: String = "navigation_id"
    private val roleIdColumn: String = "role_id"

    val columns: Array<String> = arrayOf(idColumn, navigationIdColumn, roleIdColumn)

    /**
     * These positions must stay in step with the order of columns.
     */
    const val idIndex: Int = 0
    const val navigationIdIndex: Int = 1
    const val roleIdIndex: Int = 2
}
