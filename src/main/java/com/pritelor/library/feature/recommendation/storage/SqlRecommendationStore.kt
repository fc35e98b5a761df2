/*
 * Keeps recommendation items in the recommendations table of a SQLCipher database and serves them
 * as RxJava streams. The database handle arrives asynchronously from the supplied observable and
 * is cached. Until it arrives, or while it is closed, every operation completes without emitting.
 * Reads and deletes share buildWhereClause to filter by source and object types. A replacement
 * first collects the whole incoming stream, then deletes the matching rows, then writes each item
 * in one transaction and emits the items again.
 */
package com.pritelor.library.feature.recommendation.storage

import android.content.ContentValues
import com.pritelor.core.db.CursorCloser
import com.pritelor.core.db.QueryExecutor
import com.pritelor.library.feature.recommendations.RecommendationItem
import com.pritelor.library.feature.recommendations.RecommendationObjectType
import com.pritelor.library.util.asSequence
import com.selbero.azimov.util.Logger
import com.selbero.azimov.util.SqlStatement
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * [RecommendationDataSource] implementation that persists recommendations in a local sqlite database
 */
class SqlRecommendationStore(private val databaseObservable: Observable<SQLiteDatabase>): RecommendationDataSource {

    /**
     * The subscription below writes this on an io thread, and it is read from whichever thread
     * subscribes to an operation, hence volatile.
     */
    @Volatile
    private var database: SQLiteDatabase? = null

    init {
        databaseObservable
                .subscribeOn(Schedulers.io())
                .subscribe {
                    database = it
                }
    }

    /**
     * Emits one item per matching row and then calls onComplete. A SQLiteException is logged, and
     * the stream still completes instead of signalling an error.
     */
    override fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>) = Observable.create<RecommendationItem> { subscriber ->
        database?.takeIf { it.isOpen }?.also { db ->
            var cursor: Cursor? = null
            db.beginTransaction()
            try {
                val queryCursor = QueryExecutor.execute(db, createQuery(source, objectTypes))
                cursor = queryCursor
                // Disposal is checked before each row, so a disposed subscriber stops the cursor
                // walk early.
                queryCursor.asSequence()
                        .takeWhile { !subscriber.isDisposed }
                        .map { toRecommendation(queryCursor) }
                        .forEach { subscriber.onNext(it) }
                db.setTransactionSuccessful()
            } catch (exception: SQLiteException) {
                Logger.debug(db.toString(), "SQLException:  ${exception.message}")
            } finally {
                db.endTransaction()
                cursor?.let { CursorCloser.close(it) }
                subscriber.onComplete()
            }
        } ?: subscriber.onComplete()
    }

    /**
     * toList waits for the upstream to complete. An empty upstream still clears the matching rows
     * and then emits nothing.
     */
    override fun replaceRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: Observable<RecommendationItem>) =
            recommendations.toList().toObservable()
                    .flatMap { saveRecommendations(source, objectTypes, it) }
                    .flatMap { Observable.fromIterable(it) }

    fun saveRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: List<RecommendationItem>): Observable<List<RecommendationItem>> {
        val saveRecos = Observable.create<List<RecommendationItem>> { subscriber ->
            database?.takeIf { it.isOpen }?.also { db ->
                db.beginTransaction()
                try {
                    // If two items in the list share an object id and type, the later one
                    // overwrites the earlier.
                    recommendations.map { toContentValues(it, source) }.forEach { db.replace("recommendations", null, it) }
                    subscriber.onNext(recommendations)
                    db.setTransactionSuccessful()
                } catch (exception: SQLiteException) {
                    Logger.debug(db.toString(), "SQLException:  ${exception.message}")
                } finally {
                    db.endTransaction()
                }
                subscriber.onComplete()
            } ?: subscriber.onComplete()
        }
        // andThen makes the delete finish before any insert starts. Neither runs until the result
        // is subscribed.
        return clearRecommendations(source, objectTypes).andThen(saveRecos)
    }

    fun clearRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Completable
            = Completable.create {
        // With a blank source and no object types, the where clause is empty and no row filter is
        // built.
        database?.takeIf { it.isOpen }?.also { db ->
            val (whereClause, whereArgs) = buildWhereClause(source, objectTypes)
            db.delete("recommendations", whereClause, whereArgs)
            it.onComplete()
        } ?: it.onComplete()
    }

    private fun createQuery(source: String?, objectTypes: List<RecommendationObjectType>): SqlStatement {
        val queryBuilder = SqlStatement.Builder()
                .setTable("recommendations")
                .setColumns(RecommendationTable.columns)
                .setOrderBy("rowid")

        val (whereClause, whereArgs) = buildWhereClause(source, objectTypes)
        queryBuilder.appendWhereArgs(whereClause, *whereArgs)

        return queryBuilder.build()
    }

    /**
     * Builds a parameterised clause. For example, source "home" with types (book, no subtype) and
     * (film, short) gives source = ? AND ((object_type = ?) OR (object_type = ? AND object_subtype
     * = ?)), with args home, book, film, short.
     */
    private fun buildWhereClause(source: String?, objectTypes: List<RecommendationObjectType>): Pair<String, Array<String>> {
        var whereClause = ""
        val whereArgs = ArrayList<String>()

        if (!source.isNullOrBlank()) {
            whereClause += "source = ?"
            whereArgs += source
        }

        if (objectTypes.isNotEmpty()) {
            // AND is written only when a source clause was added before it.
            if (!source.isNullOrBlank()) whereClause += " AND "
            whereClause += "("
            objectTypes.forEachIndexed { i, it ->
                if (i > 0) whereClause += " OR "

                whereClause += "(object_type = ?"
                whereArgs += it.type

                val subtype = it.subtype
                // A blank subtype matches every subtype of that type.
                if (!subtype.isNullOrBlank()) {
                    whereClause += " AND object_subtype = ?"
                    whereArgs += subtype
                }

                whereClause += ")"

                // Closes the outer group that was opened before the loop.
                if (i == objectTypes.size - 1) whereClause += ")"
            }
        }

        return Pair(whereClause, whereArgs.toTypedArray())
    }

    private fun toContentValues(recommendation: RecommendationItem, source: String): ContentValues = ContentValues().apply {
        put("source", source)
        put("object_id", recommendation.objectId)
        put("object_type", recommendation.objectType.type)
        // object_subtype is NOT NULL, so a missing subtype is stored as the type itself and is
        // read back equal to the type, not as null.
        put("object_subtype", recommendation.objectType.subtype ?: recommendation.objectType.type)
        put("recommendation_type", recommendation.recommendationType)
        put("phrase", recommendation.recommendationPhrase)
        put("recommendation_ids", recommendation.recommendationIds.joinToString(","))
    }

    private fun toRecommendation(cursor: Cursor): RecommendationItem = cursor.run {
        // The indices follow RecommendationTable.columns. Index 0, the source, is not read back.
        val objectId = getString(1)
        val objectType = getString(2)
        val objectSubtype = getString(3)
        val recType = getString(4)
        val recPhrase = getString(5)
        // The empty check is needed because splitting an empty string gives a list with one empty
        // id rather than an empty list.
        val ids = getString(6)?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList()

        RecommendationItem(objectId = objectId,
                objectType = RecommendationObjectType(objectType, objectSubtype),
                recommendationType = recType,
                recommendationPhrase = recPhrase,
                recommendationIds = ids)
    }
}
