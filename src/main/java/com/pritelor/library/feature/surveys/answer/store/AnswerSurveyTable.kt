/*
 * Defines answer_survey, which stores the submitted flag for an answer set. The UNIQUE on
 * answer_set_id allows at most one row per set, and a row is deleted along with its set.
 */
package com.pritelor.library.feature.surveys.answer.store

import com.pritelor.library.feature.surveys.util.flattenNewlines
import com.selbero.azimov.data.favorites.TableDefinition

object AnswerSurveyTable : TableDefinition {
    override fun getVersion(): Int = 0
    val tableName: String = "answer_survey"
    override fun getTable(): String = tableName
    override fun getMigrationSteps(version: Int): List<String>? = null
    /**
     * These names are qualified with the table name, unlike the bare constants below that the
     * CREATE statement uses, so they stay unambiguous in queries that join other tables.
     */
    val columns = arrayOf(
        "$tableName.id",
        "$tableName.answer_set_id",
        "$tableName.submitted"
    )

    const val idColumn = "id"
    const val answerSetIdColumn = "answer_set_id"
    const val submitted = "submitted"

    override fun createTableSql(): String = """
        CREATE TABLE "$tableName" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$answerSetIdColumn" INTEGER REFERENCES "${AnswerSetTable.tableName}"("$idColumn") ON DELETE CASCADE NOT NULL UNIQUE,
        "$submitted" INTEGER DEFAULT 0 NOT NULL
        );""".flattenNewlines()

}
