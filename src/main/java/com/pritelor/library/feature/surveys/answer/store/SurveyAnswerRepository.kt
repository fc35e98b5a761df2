/*
 * Reads and writes survey answers in an SQLCipher database, grouped under an answer_set row that
 * is identified by a survey id plus the columns filled from its linked objects. Each public method
 * wraps its work in a Flowable from sourceToFlowable, runs inside one transaction on the lazily
 * fetched database, and emits at most one result before onComplete. Reads join answer_survey with
 * answer_set to get the answer set id and submitted flag, then load the answer rows. Writes first
 * find or insert the answer_set row, then replace answer_survey and answer rows. Lookups share
 * applyLinkedFilters, so reads and writes match answer sets the same way.
 */
package com.pritelor.library.feature.surveys.answer.store

import android.content.ContentValues
import com.pritelor.core.db.QueryExecutor
import com.pritelor.library.feature.surveys.answer.Answer
import com.pritelor.library.feature.surveys.answer.AnswerResult
import com.pritelor.library.feature.surveys.answer.SubmitResult
import com.pritelor.library.feature.surveys.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.answer.SurveyLocalDataSource
import com.pritelor.library.feature.surveys.util.boolToInt
import com.pritelor.library.feature.surveys.util.flattenNewlines
import com.pritelor.library.feature.surveys.util.intToBool
import com.pritelor.library.feature.surveys.util.sourceToFlowable
import com.pritelor.library.feature.surveys.util.toSequence
import com.pritelor.library.feature.surveys.version.LinkedObject
import com.selbero.azimov.util.Logger
import com.selbero.azimov.util.SqlStatement
import io.reactivex.Flowable
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Implements SurveyLocalDataSource. Every method works on the database that databaseObservable
 * delivers, and the calling thread blocks on its first emission whenever no open database is
 * cached.
 */
class SurveyAnswerRepository(
        private val databaseObservable: Observable<SQLiteDatabase>
) : SurveyLocalDataSource {

    /**
     * Asked of databaseObservable on first use and again once closed (a logout makes the user
     * database anew).
     */
    private var database: SQLiteDatabase? = null
        get() = field?.takeIf { it.isOpen } ?: databaseObservable.blockingFirst().also { field = it }

    /**
     * Only reads: with no matching answer_survey row it emits an unsubmitted SurveyAnswer with no
     * answers, with exactly one it fills in submitted and the stored answers, and with more it
     * emits an AnswerResult.Error.
     */
    override fun saveSurveyLinks(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult> {
        // Throws at call time, before any subscription, so an empty list never reaches the
        // database.
        require(linkedObjects.isNotEmpty()) { "No linked objects provided" }

        return sourceToFlowable {
            // A missing or closed database emits no result here, and it.onComplete() at the end is still
            // called.
            database?.takeIf { db -> db.isOpen }?.let { db ->
                db.beginTransaction()

                try {
                    // Serves both as the result when nothing is stored and as the base that the
                    // one-row case copies.
                    val answerSurvey = SurveyAnswer(surveyId, linkedObjects, false, emptyList())

                    QueryExecutor.execute(db, buildSurveyQuery(surveyId, linkedObjects)).use { cursor ->

                        when (cursor.count) {
                            0 -> AnswerResult.Success(listOf(answerSurvey))
                            1 -> {
                                // A fresh cursor sits before the first row, so it must be moved
                                // before any getString or getInt.
                                cursor.moveToFirst()

                                // column 1 holds the answer set id, column 2 the submitted flag
                                val answerSetId = cursor.getString(1)
                                val submitted = cursor.getInt(2).intToBool()

                                // Rows for which fromCursor returns null are dropped by
                                // mapNotNull, so the answer list can be shorter than the row
                                // count.
                                val answers = QueryExecutor.execute(db, answerQuery(answerSetId)).use { answersCursor ->
                                    answersCursor.toSequence().mapNotNull { it.fromCursor() }.toList()
                                }

                                AnswerResult.Success(listOf(answerSurvey.copy(
                                        submitted = submitted,
                                        answers = answers
                                )))
                            }
                            else -> errorResult("Invalid number of answer_set.id found")
                        }.let { surveyResult ->
                            it.onNext(surveyResult)
                        }
                    }

                    // Reached only if nothing above threw. An SQLiteException rolls the
                    // transaction back and emits no result, and only it.onComplete() follows.
                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    // The error is only logged, so subscribers see an empty stream that completes
                    // normally.
                    Logger.error(db.toString(), "SQLException:  " + e.message)
                } finally {
                    db.endTransaction()
                }
            }

            it.onComplete()
        }
    }

    /**
     * Makes sure the answer set and its answer_survey row exist, then stores the single answer and
     * emits one SubmitResult.
     */
    override fun submitSurvey(
            surveyId: String,
            linkedObjects: List<LinkedObject>,
            answer: Answer<*>
    ): Flowable<SubmitResult> {
        require(linkedObjects.isNotEmpty()) { "No linked objects provided" }

        return sourceToFlowable {
            // If the database is missing or closed, the let is skipped and the trailing elvis
            // completes the stream without a value.
            database?.takeIf(SQLiteDatabase::isOpen)?.let { db ->
                try {
                    db.beginTransaction()

                    try {
                        // This IllegalStateException is not caught by the inner SQLiteException
                        // handler, so the inner finally ends the transaction unmarked (rolling
                        // back), and the outer catch then emits SubmitResult.Error.
                        val answerSetId = getOrInsertAnswerSetId(db, surveyId, linkedObjects)
                                ?: throw IllegalStateException("No valid answer_set.id found")

                        // With CONFLICT_IGNORE, an insert that hits a constraint on an existing
                        // row leaves that row, and its submitted flag, untouched.
                        insertAnswerSurvey(db, answerSetId)

                        // saveAnswer reports failure as SubmitResult.Error instead of throwing, so
                        // that error is emitted and the transaction is still committed, keeping
                        // the answer_set and answer_survey rows.
                        val submitResult = saveAnswer(db, answerSetId, surveyId, linkedObjects, answer)

                        // The transaction is marked successful only after it.onNext(submitResult)
                        // returns, so a throw there rolls everything back.
                        it.onNext(submitResult)
                                .also { db.setTransactionSuccessful() }
                    } catch (e: SQLiteException) {
                        Logger.error(db.toString(), "SQLException:  " + e.message)
                        // Gives the catch branch a Unit value, so the let never yields null and
                        // the trailing elvis cannot call onComplete a second time.
                        Unit
                    } finally {
                        db.endTransaction()
                    }

                } catch (e: IllegalStateException) {
                    it.onNext(SubmitResult.Error(e))
                } finally {
                    // Runs on every path through the let block, so it.onComplete() is called exactly once
                    // per subscription.
                    it.onComplete()
                }
            } ?: it.onComplete()
        }
    }

    /**
     * Replaces the answer_survey row built from surveyAnswer, then stores each answer. Any failure
     * rolls back the whole set and emits AnswerResult.Error instead of Success.
     */
    override fun saveSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult> {
        require(surveyAnswer.linkedObjects.isNotEmpty()) { "No linked objects provided" }

        return sourceToFlowable {
            database?.takeIf(SQLiteDatabase::isOpen)?.let { db ->
                try {
                    db.beginTransaction()

                    try {
                        val answerSetId = getOrInsertAnswerSetId(
                                db,
                                surveyAnswer.surveyId,
                                surveyAnswer.linkedObjects
                        ) ?: throw IllegalStateException("No valid answer_set.id found")

                        val answerSurvey = surveyAnswer.surveyAnswerToValues(answerSetId)

                        // replace returns the row id, or -1 when the write fails.
                        val insertId = db.replace("answer_survey", null, answerSurvey)

                        if (insertId > -1) {
                            surveyAnswer.answers.forEach { answer ->
                                val submitResult = saveAnswer(
                                        db,
                                        answerSetId,
                                        surveyAnswer.surveyId,
                                        surveyAnswer.linkedObjects,
                                        answer
                                )
                                // saveAnswer's errors always carry an IllegalStateException.
                                // Throwing it skips setTransactionSuccessful, so the inner finally
                                // rolls back and the outer catch emits it.
                                if (submitResult is SubmitResult.Error) {
                                    submitResult.reason?.let { error ->
                                        throw error
                                    }
                                }
                            }
                        } else {
                            throw IllegalStateException("Error saving SurveyAnswer " + surveyAnswer.surveyId)
                        }

                        // As in submitSurvey, the commit is marked only after onNext returns.
                        it.onNext(AnswerResult.Success(listOf(surveyAnswer)))
                                .also { db.setTransactionSuccessful() }
                    } catch (e: SQLiteException) {
                        Logger.error(db.toString(), "SQLException:  " + e.message)
                        Unit
                    } finally {
                        db.endTransaction()
                    }

                } catch (e: IllegalStateException) {
                    it.onNext(AnswerResult.Error(e))
                } finally {
                    it.onComplete()
                }
            } ?: it.onComplete()
        }
    }

    /**
     * Selects the AnswerTable columns of every answer row that belongs to one answer set.
     */
    private fun answerQuery(answerSetId: String): SqlStatement {
        return SqlStatement.Builder()
                .setTable("answer")
                .setColumns(AnswerTable.columns)
                .appendWhereArgs(" answer_set_id = ?", answerSetId)
                .build()
    }


    /**
     * The reader relies on the order of AnswerSurveyTable.columns, and flattenNewlines turns the
     * raw-string join into a single-line table clause.
     */
    private fun buildSurveyQuery(surveyId: String, linkedObjects: List<LinkedObject>): SqlStatement {
        val table = (
                """
            answer_survey JOIN answer_set
            ON answer_set_id = answer_set.id
            """
        ).flattenNewlines()

        val queryBuilder = SqlStatement
                .Builder()
                .setTable(table)
                .setColumns(AnswerSurveyTable.columns)
                .appendWhereArgs(" survey_id = ? ", surveyId)

        return applyLinkedFilters(queryBuilder, linkedObjects).build()
    }

    /**
     * Looks the set up, inserts it if absent, then looks it up again, so the id returned is the
     * one the shared filter finds. It returns null when the insert fails (-1) or the second lookup
     * still finds nothing.
     */
    private fun getOrInsertAnswerSetId(
            database: SQLiteDatabase,
            surveyId: String,
            linkedObjects: List<LinkedObject>
    ): Int? {
        // Example: survey "s1" with one entity "e1" and no stored set inserts survey_id s1 and
        // entity_id e1, then queries again for the new id.
        var answerSetId = findAnswerSetId(database, surveyId, linkedObjects)

        if (answerSetId == null) {

            val answerSurvey = ContentValues().apply {
                put("survey_id", surveyId)

                linkedObjects.forEach {

                    // Linked objects of any other type are ignored here, as they are in
                    // applyLinkedFilters.
                    when (it.type) {
                        "entity" -> put("entity_id", it.id)
                        "entity_category" -> put("entity_category_id", it.id)
                        "event" -> put("event_code", it.id)
                        "session_category" -> put("session_category_id", it.id)
                        "session" -> put("session_id", it.id)
                    }
                }
            }

            val insertId = database.insert("answer_set", null, answerSurvey)

            if (insertId > -1) {
                answerSetId = findAnswerSetId(database, surveyId, linkedObjects)
            }
        }

        return answerSetId
    }

    /**
     * Returns column 0 of the first matching row, or null on no match. If several rows match, only
     * the first the cursor yields is used.
     */
    private fun findAnswerSetId(
            database: SQLiteDatabase,
            surveyId: String,
            linkedObjects: List<LinkedObject>
    ): Int? {
        val statement = applyLinkedFilters(
                SqlStatement.Builder()
                        .setTable("answer_set")
                        .setColumns(AnswerSetTable.columns)
                        .appendWhereArgs(" survey_id = ? ", surveyId),
                linkedObjects
        ).build()

        return QueryExecutor.execute(database, statement).use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else {
                null
            }
        }
    }

    private fun insertAnswerSurvey(database: SQLiteDatabase, answerSetId: Int) {
        val answerSurvey = ContentValues().apply {
            put("answer_set_id", answerSetId)
            put("submitted", false.boolToInt())
        }

        database.insertWithOnConflict(
                "answer_survey",
                null,
                answerSurvey,
                SQLiteDatabase.CONFLICT_IGNORE
        )
    }

    /**
     * Turns the answer into row values and replaces its row. Both a null from answerToValues and a
     * failed replace produce an Error naming the surveyItemId.
     */
    private fun saveAnswer(
            database: SQLiteDatabase,
            answerSetId: Int,
            surveyId: String,
            linkedObjects: List<LinkedObject>,
            answer: Answer<*>
    ): SubmitResult {

        val answerValues = answer.answerToValues(answerSetId)

        return when {
            answerValues != null -> when {
                // replace gives -1 on failure, so any row id of zero or more counts as saved.
                database.replace("answer", null, answerValues) >= 0 -> {
                    SubmitResult.Success(surveyId, linkedObjects, answer)
                }
                else -> SubmitResult.Error(IllegalStateException("Error saving Answer " + answer.surveyItemId))
            }
            else -> SubmitResult.Error(IllegalStateException("Error saving Answer " + answer.surveyItemId))
        }
    }

    /**
     * Adds an equality filter for each linked-object column to the survey_id clause already in the
     * builder. entity_id is filtered only when an entity is linked, because it has no default
     * entry.
     */
    private fun applyLinkedFilters(
            builder: SqlStatement.Builder,
            linkedObjects: List<LinkedObject>
    ): SqlStatement.Builder {
        // values to filter
        val filterMap = mutableMapOf<String, String?>(
                // unset values are matched as '' to remove all surveys that don't set one explicitly
                "session_id" to null,
                "event_code" to null,
                "session_category_id" to null,
                "entity_category_id" to null
        )

        // A later linked object of the same type overwrites the earlier one. Example: entity e1
        // and session x9 give session_id x9, event_code '', session_category_id '',
        // entity_category_id '', then entity_id e1, in the map's insertion order.
        linkedObjects.forEach {

            when (it.type) {
                "entity" -> filterMap["entity_id"] = it.id
                "entity_category" -> filterMap["entity_category_id"] = it.id
                "event" -> filterMap["event_code"] = it.id
                "session_category" -> filterMap["session_category_id"] = it.id
                "session" -> filterMap["session_id"] = it.id
            }
        }

        for ((key, value) in filterMap) {
            // Keys come only from the fixed names above, so interpolating them adds no caller text
            // to the SQL, and values stay bound parameters.
            builder.appendWhereArgs(" AND $key = ? ", value ?: "")
        }

        return builder
    }

    /**
     * Wraps the message in an IllegalStateException, matching the error type the other results
     * carry.
     */
    private fun errorResult(message: String) = AnswerResult.Error(IllegalStateException(message))
}
