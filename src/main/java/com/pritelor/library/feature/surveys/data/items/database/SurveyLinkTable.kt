/*
 * Defines the schema of the table that links surveys to objects by type and id. The CREATE
 * statement is built once from the column names. It is reported as version 0 and has no
 * migrations.
 */
package com.pritelor.library.feature.surveys.data.items.database

import com.pritelor.library.feature.surveys.util.flattenNewlines
import com.selbero.azimov.data.favorites.TableDefinition

internal object SurveyLinkTable: TableDefinition {

    private const val DB_COL_INDEX_ID = 1
    private const val DB_COL_INDEX_SURVEY_ID = 2
    private const val DB_COL_INDEX_ACTIVE = 3
    private const val DB_COL_INDEX_OBJECT_ID = 4

    /**
     * Setters are private, and createTableSql captures these values when the object is
     * initialised.
     */
    var tableName = "link"
        private set

    var idColumn = "id"
        private set

    var surveyIdColumn = "survey_id"
        private set

    var activeColumn = "active"
        private set

    var objectIdColumn = "object_id"
        private set

    var objectTypeColumn = "object_type"
        private set

    private val columns = arrayOf(
        idColumn,
        surveyIdColumn,
        activeColumn,
        objectIdColumn,
        objectTypeColumn
    )

    /**
     * Deleting a survey cascades to its link rows, and every link must name an object id and type.
     */
    private val createTableSql = (
        """
        CREATE TABLE "$tableName" (
        "$idColumn" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$surveyIdColumn" TEXT REFERENCES "${SurveyTable.tableName}"("${SurveyTable.idColumn}") ON DELETE CASCADE NOT NULL,
        "$activeColumn" INTEGER NOT NULL,
        "$objectIdColumn" TEXT NOT NULL,
        "$objectTypeColumn" TEXT NOT NULL
        );
        """
    ).flattenNewlines()

    override fun createTableSql(): String {
        return createTableSql
    }

    override fun getTable(): String {
        return tableName
    }

    /**
     * Version 0 with no upgrade statements; createTableSql is the only schema this table has.
     */
    override fun getMigrationSteps(version: Int): MutableList<String>? {
        return null
    }

    override fun getVersion(): Int {
        return 0
    }
}
