/*
 * Stores surveys, their items and their links in an SQLCipher database and reads them back, each
 * operation wrapped as a Flowable. Saving writes surveys, then items, then links inside one
 * transaction using replace, so a row with an existing key is overwritten. Reading chooses a query
 * by link type and loads the matching survey rows without items. It then runs a second query that
 * fetches the active items for those ids, groups them by survey id and attaches them. Both paths
 * share the lazily fetched database handle.
 */
package com.pritelor.library.feature.surveys.data.items.database

import android.content.ContentValues
import com.pritelor.core.db.CursorCloser
import com.pritelor.core.db.QueryExecutor
import com.pritelor.library.feature.surveys.items.LocalSurveyDataSource
import com.pritelor.library.feature.surveys.items.Survey
import com.pritelor.library.feature.surveys.items.SurveyItem
import com.pritelor.library.feature.surveys.items.SurveyItemTransformer
import com.pritelor.library.feature.surveys.items.Link
import com.pritelor.library.feature.surveys.items.SurveyLinkRequest
import com.pritelor.library.feature.surveys.items.SurveyResult
import com.pritelor.library.feature.surveys.util.sourceToFlowable
import com.pritelor.library.feature.surveys.util.toSequence
import com.selbero.azimov.util.AppUtil
import com.selbero.azimov.util.Logger
import com.selbero.azimov.util.SqlStatement
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Each operation emits at most one SurveyResult and then completes. When the database is closed,
 * it completes without emitting.
 */
class SurveyDatabaseStore(private val databaseObservable: Observable<SQLiteDatabase>,
                          private val surveyItemTransformer: SurveyItemTransformer)
    : LocalSurveyDataSource {

    /**
     * Asked of databaseObservable on first use and again once closed (a logout makes the user
     * database anew).
     */
    private var database: SQLiteDatabase? = null
        get() = field?.takeIf { it.isOpen } ?: databaseObservable.blockingFirst().also { field = it }

    /**
     * A write failure does not reach the subscriber as an error: it is logged, the transaction
     * rolls back and the stream completes.
     */
    override fun saveLinksAndSurveys(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult> {

        return sourceToFlowable { emit: FlowableEmitter<SurveyResult> ->

            if ((database == null) || (database?.isOpen?.not() == true)) {
                // The database getter may block on databaseObservable; this only completes empty
                // when the handle it yields is not open.
                emit.onComplete()
                return@sourceToFlowable
            }

            // Each read of database re-runs the getter, so the handle is captured once and the
            // whole transaction uses that same connection.
            val db = database as SQLiteDatabase

            db.beginTransaction()

            try {
                // Surveys are written before links because the link table's survey_id references
                // the survey table.
                surveys.asSequence()
                    .map { survey -> survey.surveyToValues() }
                    .forEach { contentValues ->
                        db.replaceOrThrow(SurveyTable.tableName, null, contentValues) }

                // Each item's position in survey.items is passed on as its index by
                // buildSurveyValues.
                surveys.asSequence()
                    .flatMap { survey -> buildSurveyValues(survey) }
                    .forEach { contentValues ->
                        db.replaceOrThrow(SurveyItemTable.tableName, null, contentValues) }

                links.asSequence()
                    .map { link -> link.linkToValues() }
                    .forEach { contentValues ->
                        db.replaceOrThrow(
                            SurveyLinkTable.tableName,
                            null,
                            contentValues)
                    }

                // A cancelled subscriber gets nothing, but the writes are still committed.
                if (!emit.isCancelled) {
                    emit.onNext(SurveyResult.SurveyResultSuccess(surveys))
                }

                db.setTransactionSuccessful()

            } catch (exception: SQLiteException) {
                // The transaction is never marked successful here, so endTransaction rolls it
                // back; nothing is emitted and the stream still completes.
                Logger.error(db.toString(), "SQLException:  ${exception.message}")
            } finally {
                db.endTransaction()
            }

            emit.onComplete()
        }
    }

    /**
     * Survey rows and item rows are read in two separate transactions; a failed or empty survey
     * query yields a success with an empty list.
     */
    override fun getSurveysForLink(surveyLink: SurveyLinkRequest): Flowable<SurveyResult> {

        return sourceToFlowable { emit: FlowableEmitter<SurveyResult> ->

            if ((database == null) || (database?.isOpen?.not() == true)) {
                emit.onComplete()
                return@sourceToFlowable
            }

            val db = database as SQLiteDatabase

            var surveys: List<Survey> = emptyList()
            var surveySqlCursor: Cursor? = null

            db.beginTransaction()
            try {

                // "all" uses a query on the survey table alone, with no join against links.
                val query = if ("all" == surveyLink.linkType) {
                    buildAllLinksQuery(surveyLink)
                } else {
                    buildLinksQuery(surveyLink)
                }

                val cursor = QueryExecutor.query(db, query)
                surveySqlCursor = cursor

                surveys = cursor.toSequence()
                    .map {
                        // Surveys are built with no items here; their items are attached after the
                        // second query.
                        cursor.surveyFromCursor(emptyMap())
                    }
                    .toList()

                db.setTransactionSuccessful()

            } catch (exception: SQLiteException) {
                Logger.error(db.toString(), "SQLException:  ${exception.message}")
            } finally {
                db.endTransaction()

                // The cursor is closed after the transaction ends, on both success and failure.
                surveySqlCursor?.let { cursor ->
                    CursorCloser.close(cursor)
                }
            }

            var surveyResult: SurveyResult = SurveyResult.SurveyResultSuccess(emptyList())

            if (surveys.isNotEmpty()) {

                // For example, surveys A and B give ids [A, B], which are fetched in a single IN
                // query.
                val surveyIds = surveys.mapTo(ArrayList(surveys.size), { survey -> survey.id })
                val surveyItemsById = querySurveyItems(db, surveyIds)

                val surveyWithQuestions = surveys.mapTo(ArrayList(surveys.size), { survey ->

                    val questions = surveyItemsById[survey.id] ?: emptyList()

                    // A survey with no active items, or whose item read failed, gets an empty item
                    // list.
                    survey.copy(items = questions)
                })

                surveyResult = SurveyResult.SurveyResultSuccess(surveyWithQuestions)
            }

            if (!emit.isCancelled) {
                emit.onNext(surveyResult)
            }

            emit.onComplete()
        }
    }

    /**
     * Rows arrive ordered by survey id, then position, so each list is in position order; rows
     * (A,0), (A,1), (B,0) give {A: [two items], B: [one item]}.
     */
    private fun querySurveyItems(db: SQLiteDatabase, surveyIds: List<String>): Map<String, List<SurveyItem>> {

        // Stays empty if reading the items fails part way
        var surveyItemsById: Map<String, List<SurveyItem>> = emptyMap()
        var surveyItemCursor: Cursor? = null

        db.beginTransaction()

        try {

            val cursor = QueryExecutor.query(
                db,
                buildSurveyQuery(surveyIds))
            surveyItemCursor = cursor

            val groupedItems = LinkedHashMap<String, MutableList<SurveyItem>>()

            cursor.toSequence()
                .map {

                    cursor.surveyItemFromCursor()

                }.forEach { rawItem ->

                    val items = groupedItems.getOrPut(rawItem.surveyId) { ArrayList() }
                    // When transform returns null the row is dropped, but getOrPut has already
                    // created the survey's key, so the survey can map to an empty list.
                    val question = surveyItemTransformer.transform(rawItem)
                    question?.let { item ->
                        items.add(item)
                    }
                }

            surveyItemsById = groupedItems

            db.setTransactionSuccessful()

        } catch (exception: SQLiteException) {
            Logger.error(db.toString(), "SQLException:  ${exception.message}")
        } finally {
            db.endTransaction()
            surveyItemCursor?.let { cursor ->
                CursorCloser.close(cursor)
            }
        }

        return surveyItemsById
    }

    /**
     * Only active items are selected, and the order is by survey id and then position, which
     * querySurveyItems relies on for grouping.
     */
    private fun buildSurveyQuery(surveyIds: List<String>): SqlStatement {

        val queryBuilder =
            SqlStatement.Builder()
                .setTable(SurveyItemTable.tableName)
                .setColumns(SurveyItemTable.allColumns)
                .appendWhereArgs("${SurveyItemTable.activeColumn} = ?", 1)
                .setOrderBy("${SurveyItemTable.surveyIdColumn}, ${SurveyItemTable.positionColumn}")


        // With an empty id list no id filter is added and every active item matches;
        // getSurveysForLink only calls this with at least one id.
        if (surveyIds.isNotEmpty()) {
            // The placeholder count equals the id count, so each id binds to its own placeholder
            // in order.
            val placeholderStr = AppUtil.makePlaceholders(surveyIds.size)
            queryBuilder.appendWhereArgs(" AND ${SurveyItemTable.surveyIdColumn} in ($placeholderStr)", *surveyIds.toTypedArray())
        }

        return queryBuilder.build()
    }

    /**
     * The LEFT JOIN keeps surveys that have no link row, and their link columns come back NULL.
     */
    private fun buildLinksQuery(surveyLink: SurveyLinkRequest): SqlStatement {

        val queryBuilder = SqlStatement.Builder()
            .setTable(
                buildString {
                    append(SurveyTable.tableName)
                    append(" LEFT JOIN ")
                    append(SurveyLinkTable.tableName)
                    append(" ON ")
                    append(SurveyTable.tableName)
                    append('.')
                    append(SurveyTable.idColumn)
                    append(" = ")
                    append(SurveyLinkTable.tableName)
                    append('.')
                    append(SurveyLinkTable.surveyIdColumn)
                }
            )
            .setColumns(SurveyTable.qualifiedColumns)
            .appendWhereArgs(" ${SurveyTable.tableName}.${SurveyTable.activeColumn} = ? ", 1) // active
            .appendWhereArgs(" AND ${SurveyTable.visibleColumn} = ? ", 1)
            .appendWhereArgs(" AND ${SurveyTable.linkTypeColumn} = ? ", surveyLink.linkType)
            .appendWhereArgs(" AND ${SurveyTable.typeColumn} = ? ", surveyLink.linkContext)

        // An optional filter narrows the results to one link parent.
        if (surveyLink.linkFilter != null) {
            queryBuilder.appendWhereArgs(" AND ${SurveyTable.linkParentColumn} = ? ", surveyLink.linkFilter)
        }

        surveyLink.linkedObject?.let { link ->
            queryBuilder.appendWhereArgs(" AND ${SurveyLinkTable.objectTypeColumn} = ? ", link.type)
            queryBuilder.appendWhereArgs(" AND ${SurveyLinkTable.objectIdColumn} = ? ", link.id)
            // This active column is qualified with the table name because the survey table's
            // active column is also in the join.
            queryBuilder.appendWhereArgs(" AND ${SurveyLinkTable.tableName}.${SurveyLinkTable.activeColumn} = ? ", 1)
        } ?: run {
            // Link object columns are NOT NULL in the table, so these match only surveys with no
            // link row at all.
            queryBuilder.appendWhere(" AND ${SurveyLinkTable.objectTypeColumn} IS NULL ")
            queryBuilder.appendWhere(" AND ${SurveyLinkTable.objectIdColumn} IS NULL ")
        }

        return queryBuilder.build()
    }

    /**
     * Precondition: linkType must be "all"; link rows play no part in this query.
     */
    private fun buildAllLinksQuery(surveyLink: SurveyLinkRequest): SqlStatement {

        if ("all" != surveyLink.linkType) {
            throw IllegalArgumentException("Attempting to build a link query for [LINK_TYPE_ALL] with type ${surveyLink.linkType}")
        }

        val queryBuilder = SqlStatement.Builder()
            .setTable(SurveyTable.tableName)
            .setColumns(SurveyTable.qualifiedColumns)
            .appendWhereArgs(" ${SurveyTable.activeColumn} = ? ", 1) // active
            .appendWhereArgs(" AND ${SurveyTable.visibleColumn} = ? ", 1)
            .appendWhereArgs(" AND ${SurveyTable.linkTypeColumn} = ? ", surveyLink.linkType)
            .appendWhereArgs(" AND ${SurveyTable.typeColumn} = ? ", surveyLink.linkContext)

        surveyLink.linkFilter?.let { filter ->
            queryBuilder.appendWhereArgs(" AND ${SurveyTable.linkParentColumn} = ? ", filter)
        }

        return queryBuilder.build()
    }

    /**
     * The sequence is lazy and is evaluated inside saveLinksAndSurveys's transaction, where each
     * index is passed as the item's position.
     */
    private fun buildSurveyValues(survey: Survey): Sequence<ContentValues> {

        return survey.items.asSequence()
            .mapIndexed { index, surveyItem ->
                surveyItemTransformer.toRawSurveyItem(
                    index,
                    survey.id,
                    surveyItem
                )
            }
            .map { rawSurveyItem -> rawSurveyItem.surveyItemToValues() }
    }

}
