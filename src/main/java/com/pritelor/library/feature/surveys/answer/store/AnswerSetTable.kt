/*
 * Defines the answer_set table, which has one row per survey and combination of event code,
 * session, session category, entity and entity category. A unique constraint enforces that
 * combination. Its generated id is the answer_set_id that answer and answer_survey rows reference,
 * and deleting a survey row cascades here.
 */
package com.pritelor.library.feature.surveys.answer.store

import com.pritelor.library.feature.surveys.util.flattenNewlines
import com.pritelor.library.feature.surveys.data.items.database.SurveyTable
import com.selbero.azimov.data.favorites.TableDefinition

object AnswerSetTable : TableDefinition {
    override fun getVersion(): Int = 0
    val tableName: String = "answer_set"
    override fun getTable(): String = tableName
    override fun getMigrationSteps(version: Int): List<String>? = null

    const val idColumn = "id"

    /**
     * The order matters, because createTableSql reads these by index: 0 is the primary key, 1
     * references the survey, and 1 through 6 form the unique constraint.
     */
    val columns = arrayOf(
        idColumn,
        "survey_id",
        "event_code",
        "session_id",
        "session_category_id",
        "entity_id",
        "entity_category_id"
    )

    override fun createTableSql(): String = """
        CREATE TABLE "$tableName" (
        "${columns[0]}" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "${columns[1]}" TEXT REFERENCES "${SurveyTable.tableName}"("${SurveyTable.idColumn}") ON DELETE CASCADE NOT NULL,
        "${columns[2]}" TEXT NOT NULL DEFAULT '',
        "${columns[3]}" INTEGER  NOT NULL DEFAULT '',
        "${columns[4]}" INTEGER  NOT NULL DEFAULT '',
        "${columns[5]}" INTEGER  NOT NULL DEFAULT '',
        "${columns[6]}" INTEGER NOT NULL DEFAULT '',
        CONSTRAINT answer_set_linked UNIQUE ("${columns[1]}", "${columns[2]}", "${columns[3]}", "${columns[4]}", "${columns[5]}", "${columns[6]}")
        );""".flattenNewlines()

}
