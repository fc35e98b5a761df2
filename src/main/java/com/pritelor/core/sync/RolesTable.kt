/*
 * Describes the role table at version 0 with no migration steps, and holds the column names and
 * indices DefaultRoleStore uses.
 */
package com.pritelor.core.sync

import com.selbero.azimov.data.favorites.TableDefinition

/**
 * Role Table
 */
class RolesTable : TableDefinition {
    override fun getTable(): String = tableName
    override fun getVersion(): Int = 0

    /**
     * Builds CREATE TABLE 'user_roles' ('id' TEXT PRIMARY KEY, 'name' TEXT); the id key is what
     * makes replace overwrite by id.
     */
    override fun createTableSql(): String {
        return "CREATE TABLE '" + tableName +
                "' ('" + idColumn + "' TEXT PRIMARY KEY, '" + nameColumn + "' TEXT)"
    }

    override fun getMigrationSteps(fromVersion: Int): MutableList<String> {
        return ArrayList()
    }

    companion object {
        var tableName = "user_roles"

        var idColumn = "id"
        val idColumnIndex = 0

        var nameColumn = "name"
        var nameColumnIndex = 1

        val columns = arrayOf(idColumn, nameColumn)
    }
}
