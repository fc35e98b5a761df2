/*
 * Describes the survey_item SQLite table for the shared TableDefinition contract: its column
 * names, the cursor position of each column, and the schema used to create it. The mappers write
 * rows with the name fields and read them back with the index fields. Those indices only hold for
 * a cursor whose projection is allColumns in its declared order. Each item row belongs to a row of
 * SurveyTable through survey_id.
 */
package com.pritelor.library.feature.surveys.data.items.database

import com.pritelor.library.feature.surveys.util.flattenNewlines
import com.selbero.azimov.data.favorites.TableDefinition

internal object SurveyItemTable : TableDefinition {

    private const val TABLE_NAME = "survey_item"
    private const val ID_COLUMN = "id"
    private const val TITLE_COLUMN = "title"
    private const val TYPE_COLUMN = "type"
    private const val QUESTION_TYPE_COLUMN = "question_type"
    private const val ACTIVE_COLUMN = "active"
    private const val POSITION_COLUMN = "position"
    private const val EXTERNAL_ID_COLUMN = "external_id"
    private const val SURVEY_ID_COLUMN = "survey_id"
    private const val OPTIONS_COLUMN = "options"
    private const val PARAMETERS_COLUMN = "parameters"

    val tableName = TABLE_NAME
    val idColumn = ID_COLUMN
    val titleColumn = TITLE_COLUMN
    val typeColumn = TYPE_COLUMN
    val questionTypeColumn = QUESTION_TYPE_COLUMN
    val activeColumn = ACTIVE_COLUMN
    val positionColumn = POSITION_COLUMN
    val externalIdColumn = EXTERNAL_ID_COLUMN
    val surveyIdColumn = SURVEY_ID_COLUMN
    val optionsColumn = OPTIONS_COLUMN
    val parametersColumn = PARAMETERS_COLUMN

    private const val ID_INDEX = 0
    private const val TITLE_INDEX = 1
    private const val TYPE_INDEX = 2
    private const val QUESTION_TYPE_INDEX = 3
    private const val ACTIVE_INDEX = 4
    private const val POSITION_INDEX = 5
    private const val EXTERNAL_ID_INDEX = 6
    private const val SURVEY_ID_INDEX = 7
    private const val OPTIONS_INDEX = 8
    private const val PARAMETERS_INDEX = 9

    /**
     * Each index equals the column's position in allColumns. Adding or reordering a column means
     * changing both the array and these indices, or surveyItemFromCursor reads the wrong field.
     */
    val idIndex = ID_INDEX
    val titleIndex = TITLE_INDEX
    val typeIndex = TYPE_INDEX
    val questionTypeIndex = QUESTION_TYPE_INDEX
    val activeIndex = ACTIVE_INDEX
    val positionIndex = POSITION_INDEX
    val externalIdIndex = EXTERNAL_ID_INDEX
    val surveyIdIndex = SURVEY_ID_INDEX
    val optionsIndex = OPTIONS_INDEX
    val parametersIndex = PARAMETERS_INDEX

    val allColumns = arrayOf(
            ID_COLUMN,
            TITLE_COLUMN,
            TYPE_COLUMN,
            QUESTION_TYPE_COLUMN,
            ACTIVE_COLUMN,
            POSITION_COLUMN,
            EXTERNAL_ID_COLUMN,
            SURVEY_ID_COLUMN,
            OPTIONS_COLUMN,
            PARAMETERS_COLUMN
    )

    /**
     * id is the text key, and title, type, active (stored as an integer) and position are
     * required, while question_type, external_id, options and parameters may be NULL. survey_id
     * must name an existing survey row, and when the database enforces foreign keys, deleting that
     * survey also removes its items.
     */
    private val CREATE_TABLE_SQL = """
        CREATE TABLE "$TABLE_NAME" (
        "$ID_COLUMN" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$TITLE_COLUMN" TEXT NOT NULL,
        "$TYPE_COLUMN" TEXT NOT NULL,
        "$QUESTION_TYPE_COLUMN" TEXT DEFAULT NULL,
        "$ACTIVE_COLUMN" INTEGER NOT NULL,
        "$POSITION_COLUMN" INTEGER NOT NULL,
        "$EXTERNAL_ID_COLUMN" TEXT DEFAULT NULL,
        "$SURVEY_ID_COLUMN" TEXT REFERENCES "${SurveyTable.tableName}"("${SurveyTable.idColumn}") ON DELETE CASCADE NOT NULL,
        "$OPTIONS_COLUMN" TEXT DEFAULT NULL,
        "$PARAMETERS_COLUMN" TEXT DEFAULT NULL
        );
        """.flattenNewlines()

    /**
     * Schema version 0, and getMigrationSteps returns null for every version it is asked about.
     */
    override fun getVersion() = 0

    override fun getTable(): String = tableName

    override fun createTableSql(): String = CREATE_TABLE_SQL

    override fun getMigrationSteps(version: Int): List<String?>? = null
}
