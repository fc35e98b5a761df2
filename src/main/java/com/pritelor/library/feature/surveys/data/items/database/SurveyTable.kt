/*
 * Describes the survey SQLite table for the TableDefinition contract: column names, cursor indices
 * and the create statement. surveyToValues writes rows by column name and surveyFromCursor reads
 * them by index, so the indices must match the order of the projection used for the query. Survey
 * items live in SurveyItemTable, whose survey_id references this table's id.
 */
package com.pritelor.library.feature.surveys.data.items.database

import com.pritelor.library.feature.surveys.util.flattenNewlines
import com.selbero.azimov.data.favorites.TableDefinition

internal object SurveyTable : TableDefinition {

    private const val TABLE_NAME = "survey"
    private const val ID_COLUMN = "id"
    private const val TITLE_COLUMN = "title"
    private const val ACTIVE_COLUMN = "active"
    private const val EXTERNAL_ID_COLUMN = "external_id"
    private const val VERSION_COLUMN = "version"
    private const val TYPE_COLUMN = "type"
    private const val LINK_TYPE_COLUMN = "link_type"
    private const val LINK_PARENT_COLUMN = "link_parent"
    private const val VISIBLE_COLUMN = "visible"

    val tableName = TABLE_NAME
    val idColumn = ID_COLUMN
    val titleColumn = TITLE_COLUMN
    val activeColumn = ACTIVE_COLUMN
    val externalIdColumn = EXTERNAL_ID_COLUMN
    val versionColumn = VERSION_COLUMN
    val typeColumn = TYPE_COLUMN
    val linkTypeColumn = LINK_TYPE_COLUMN
    val linkParentColumn = LINK_PARENT_COLUMN
    val visibleColumn = VISIBLE_COLUMN

    /**
     * Indices follow the column order of ALL_COLUMNS and qualifiedColumns. A new column must go at
     * the same place in both arrays and in these indices.
     */
    val ID_INDEX = 0
    val TITLE_INDEX = 1
    val ACTIVE_INDEX = 2
    val EXTERNAL_ID_INDEX = 3
    val VERSION_INDEX = 4
    val TYPE_INDEX = 5
    val LINK_TYPE_INDEX = 6
    val LINK_PARENT_INDEX = 7
    val VISIBLE_INDEX = 8

    private val ALL_COLUMNS = arrayOf(
            ID_COLUMN,
            TITLE_COLUMN,
            ACTIVE_COLUMN,
            EXTERNAL_ID_COLUMN,
            VERSION_COLUMN,
            TYPE_COLUMN,
            LINK_TYPE_COLUMN,
            LINK_PARENT_COLUMN,
            VISIBLE_COLUMN
    )

    /**
     * Table-qualified names such as survey.id keep the projection unambiguous in a query that also
     * touches survey_item, which has its own id, title, type, active and external_id columns.
     */
    internal val qualifiedColumns = arrayOf(
            "$TABLE_NAME.$ID_COLUMN",
            "$TABLE_NAME.$TITLE_COLUMN",
            "$TABLE_NAME.$ACTIVE_COLUMN",
            "$TABLE_NAME.$EXTERNAL_ID_COLUMN",
            "$TABLE_NAME.$VERSION_COLUMN",
            "$TABLE_NAME.$TYPE_COLUMN",
            "$TABLE_NAME.$LINK_TYPE_COLUMN",
            "$TABLE_NAME.$LINK_PARENT_COLUMN",
            "$TABLE_NAME.$VISIBLE_COLUMN"
    )

    /**
     * version, type and link_type are required text, so a survey row cannot be inserted without
     * them, while external_id and link_parent may be NULL.
     */
    private val CREATE_TABLE_SQL = """
        CREATE TABLE '$TABLE_NAME' (
        '$ID_COLUMN' TEXT PRIMARY KEY NOT NULL UNIQUE,
        '$TITLE_COLUMN' TEXT NOT NULL,
        '$ACTIVE_COLUMN' INTEGER NOT NULL,
        '$EXTERNAL_ID_COLUMN' TEXT DEFAULT NULL,
        '$VERSION_COLUMN' TEXT NOT NULL,
        '$TYPE_COLUMN' TEXT NOT NULL,
        '$LINK_TYPE_COLUMN' TEXT NOT NULL,
        '$LINK_PARENT_COLUMN' TEXT DEFAULT NULL,
        '$VISIBLE_COLUMN' INTEGER NOT NULL
        );
        """.flattenNewlines()

    override fun getVersion() = 0

    override fun getTable(): String = tableName

    override fun createTableSql(): String = CREATE_TABLE_SQL

    override fun getMigrationSteps(version: Int): List<String?>? = null
}
