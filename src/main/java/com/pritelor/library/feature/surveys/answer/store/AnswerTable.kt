/*
 * Defines the answer table, with one row per answered survey item within an answer set. Its type
 * and value columns hold the text written by answerToValues and read by fromCursor. Rows are
 * removed when their answer set or their survey item is deleted.
 */
package com.pritelor.library.feature.surveys.answer.store

import com.pritelor.library.feature.surveys.util.flattenNewlines
import com.pritelor.library.feature.surveys.data.items.database.SurveyItemTable as ItemTable
import com.selbero.azimov.data.favorites.TableDefinition

object AnswerTable : TableDefinition {
    override fun getVersion(): Int = 0
    val tableName: String = "answer"
    override fun getTable(): String = tableName
    override fun getMigrationSteps(version: Int): List<String>? = null

    /**
     * The positions match the indexes fromCursor reads: 1 is answer_id, 3 is survey_item_id, 4 is
     * type and 5 is value.
     */
    val columns = arrayOf(
            "id", "answer_id", "answer_set_id", "survey_item_id", "type", "value"
    )

    /**
     * The unique pair (answer_set_id, survey_item_id) allows only one answer per survey item
     * within a set.
     */
    override fun createTableSql() = """
        CREATE TABLE "$tableName" (
        "${columns[0]}" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "${columns[1]}" TEXT DEFAULT NULL,
        "${columns[2]}" INTEGER NOT NULL REFERENCES "${AnswerSetTable.tableName}"("id") ON DELETE CASCADE,
        "${columns[3]}" TEXT NOT NULL REFERENCES "${ItemTable.tableName}"("${ItemTable.idColumn}") ON DELETE CASCADE,
        "${columns[4]}" TEXT NOT NULL,
        "${columns[5]}" TEXT DEFAULT NULL,
        CONSTRAINT answer_set_survey_item UNIQUE ("${columns[2]}", "${columns[3]}")
        );""".flattenNewlines()

}
