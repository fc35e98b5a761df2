/*
 * Reads navigation items, sections and roles from an SQLCipher database and emits them as RxJava
 * Flowables. Each public method returns a Flowable whose body runs on subscription: it begins a
 * transaction, runs one of three lazily built queries, walks the cursor row by row through
 * rowSequence, maps each row with a Cursor extension reader and emits the result. An
 * SQLiteException is logged and passed on as a stream error. The transaction is ended and the
 * cursor closed on both the success and failure paths. A null or closed database yields an empty
 * stream.
 */
package com.pritelor.core.navigation

import android.net.Uri
import com.pritelor.core.db.CursorCloser
import com.pritelor.core.db.QueryExecutor
import com.selbero.azimov.util.Logger
import com.selbero.azimov.util.SqlStatement as SqlQuery
import io.reactivex.BackpressureStrategy.BUFFER
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * The database may be null, and each method checks it along with isOpen when the method is called,
 * not later when the Flowable is subscribed.
 */
class NavigationRepository(private val database: SQLiteDatabase?) : NavigationSource {

    // Query for getting navigation items
    val navigationItemQuery: SqlQuery by lazy {
        // Built once on first use and reused by later subscriptions. It keeps rows whose
        // lowercased device value is exactly 'all' or contains 'android' ('Android,iOS' passes,
        // 'ios' does not), ordered by sort order.
        SqlQuery.Builder()
                .setTable(NavigationItemTable.tableName)
                .setColumns(NavigationItemTable.columns)
                .appendWhere(
                        "LOWER(" + NavigationItemTable.deviceColumn + ") = 'all'" +
                                " OR LOWER(" + NavigationItemTable.deviceColumn + ") LIKE '%android%'")
                .setOrderBy(NavigationItemTable.sortOrderColumn)
                .build()
    }

    // Query for getting navigation sections
    val navigationSectionQuery: SqlQuery by lazy {
        // Applies the same device filter and ordering as the item query, but to the section table.
        SqlQuery.Builder()
                .setTable(NavigationSectionTable.tableName)
                .setColumns(NavigationSectionTable.columns)
                .appendWhere(
                        "LOWER(" + NavigationSectionTable.deviceColumn + ") = 'all'" +
                                " OR LOWER(" + NavigationSectionTable.deviceColumn + ") LIKE '%android%'")
                .setOrderBy(NavigationSectionTable.sortOrderColumn)
                .build()
    }

    // Query for getting navigation role
    val navigationRoleQuery: SqlQuery by lazy {
        // Has no filter and no ordering, so every role row comes back in whatever order the
        // database yields it.
        SqlQuery.Builder()
                .setTable(NavigationRoleTable.tableName)
                .setColumns(NavigationRoleTable.columns)
                .build()
    }

    /**
     * Emits only items with a non-empty link, in sort order, then completes.
     */
    override fun navigationItems(): Flowable<NavigationItem> {
        return if (database != null && database.isOpen) {
            // The lambda runs once per subscriber, so each subscription runs its own query and
            // transaction. BUFFER queues items that the downstream has not yet requested.
            Flowable.create(
                    { emitter: FlowableEmitter<NavigationItem> ->
                        // Start a new transaction
                        database.beginTransaction()
                        // Declared outside the try block so that finally can close it even when
                        // the query itself throws.
                        var cursor: Cursor? = null
                        try {
                            // rowSequence yields the cursor itself, so map must read each row
                            // before the next pull advances it, and the lazy pipeline does exactly
                            // that one row at a time. A link stored as NULL becomes "" in
                            // readItem, parses to an empty Uri and is dropped by
                            // LinkPresenceFilter. After cancellation, the remaining rows are still
                            // read but not emitted.
                            cursor = QueryExecutor.query(database, navigationItemQuery)

                            // Only items that have a link are emitted.
                            cursor
                                    .rowSequence()
                                    .map { c -> c.readItem() }
                                    .filterNot { emitter.isCancelled }
                                    .filter(LinkPresenceFilter)
                                    .forEach { item ->
                                        emitter.onNext(item)
                                    }

                            // Reached only if every row was processed without an SQLiteException,
                            // so endTransaction then commits instead of rolling back.
                            database.setTransactionSuccessful()
                        } catch (sqException: SQLiteException) {
                            // An SQLiteException is logged and then signalled to the subscriber
                            // as an error, after whatever was already emitted.
                            Logger.debug(
                                    this.database.toString()
                                    , "SQLException:  " + sqException.message)
                            // A cancelled subscriber receives no error, and the exception is only
                            // logged.
                            if (!emitter.isCancelled) {
                                emitter.onError(sqException)
                            }
                        } finally {
                            // Runs on both the success and the failure path, so the transaction
                            // begun above is closed either way.
                            database.endTransaction()
                            if (cursor != null) {
                                CursorCloser.close(cursor)
                            }
                            // Completion is requested on every path; after an error it has no
                            // effect because the stream has already terminated.
                            emitter.onComplete()
                        }
                    }, BUFFER)
        } else {
            // A null or closed database gives a stream that completes at once, with no items and
            // no error.
            Flowable.empty()
        }
    }

    /**
     * Reads by fixed column positions, so these indexes must match the order of
     * NavigationItemTable.columns. NULL text columns become empty strings rather than null.
     */
    private fun Cursor.readItem() = NavigationItem(
            id = getInt(NavigationItemTable.idIndex),
            sectionId = getInt(NavigationItemTable.sectionIdIndex),
            icon = getString(NavigationItemTable.iconIndex) ?: "",
            title = getString(NavigationItemTable.titleIndex) ?: "",
            linkUri = Uri.parse(getString(NavigationItemTable.linkUriIndex) ?: ""),
            options = getString(NavigationItemTable.optionsIndex) ?: ""
    )

    /**
     * Emits every matching section row in sort order, with no link filtering.
     */
    override fun navigationSections(): Flowable<NavigationSection> {

        return if (database != null && database.isOpen) {
            Flowable.create(
                    { emitter: FlowableEmitter<NavigationSection> ->
                        // Start a new transaction
                        database.beginTransaction()
                        var cursor: Cursor? = null
                        try {
                            cursor = QueryExecutor.query(database, navigationSectionQuery)

                            cursor
                                    .rowSequence()
                                    .map { c -> c.readSection() }
                                    .forEach { ns ->
                                        if (emitter.isCancelled) return@forEach
                                        // After cancellation the check above skips each emit, but
                                        // forEach still runs on to the last row.
                                        emitter.onNext(ns)
                                    }

                            database.setTransactionSuccessful()
                        } catch (sqException: SQLiteException) {
                            Logger.debug(database.toString(), "SQLException:  " + sqException.message)
                            if (!emitter.isCancelled) {
                                emitter.onError(sqException)
                            }
                        } finally {
                            database.endTransaction()
                            if (cursor != null) {
                                CursorCloser.close(cursor)
                            }
                            emitter.onComplete()
                        }

                    }, BUFFER)
        } else {
            Flowable.empty()
        }
    }

    /**
     * pinned is true only when the column holds exactly 1, so 0 or 2 both give false.
     */
    private fun Cursor.readSection() = NavigationSection(
            id = getInt(NavigationSectionTable.idIndex),
            title = getString(NavigationSectionTable.nameIndex) ?: "",
            pinned = getInt(NavigationSectionTable.pinnedIndex) == 1
    )

    /**
     * Emits every role row unfiltered, each carrying the navigationItemId and roleId exactly as
     * read.
     */
    override fun navigationRoles(): Flowable<NavigationRole> {
        return if (database != null && database.isOpen) {
            Flowable.create(
                    { emitter: FlowableEmitter<NavigationRole> ->
                        // Start a new transaction
                        database.beginTransaction()
                        var cursor: Cursor? = null
                        try {
                            cursor = QueryExecutor.query(database, navigationRoleQuery)

                            cursor
                                    .rowSequence()
                                    .map { c -> c.readRole() }
                                    .forEach { role ->
                                        if (emitter.isCancelled) return@forEach
                                        emitter.onNext(role)
                                    }

                            database.setTransactionSuccessful()
                        } catch (sqException: SQLiteException) {
                            Logger.debug(database.toString(), "SQLException:  " + sqException.message)
                            if (!emitter.isCancelled) {
                                emitter.onError(sqException)
                            }
                        } finally {
                            database.endTransaction()
                            if (cursor != null) {
                                CursorCloser.close(cursor)
                            }
                            emitter.onComplete()
                        }

                    }, BUFFER)
        } else {
            Flowable.empty()
        }
    }

    /**
     * Indexes 0, 1 and 2 follow the order id, navigation_id, role_id in
     * NavigationRoleTable.columns.
     */
    private fun Cursor.readRole() = NavigationRole(
            id = this.getInt(NavigationRoleTable.idIndex),
            navigationItemId = this.getInt(NavigationRoleTable.navigationIdIndex),
            roleId = this.getInt(NavigationRoleTable.roleIdIndex)
    )

    /**
     * Helper function to create a sequence of rows from a cursor.
     */
    private fun Cursor.rowSequence(): Sequence<Cursor> {
        // Each pull advances the cursor by one row, and the sequence ends at the first null, that
        // is, when moveToNext returns false. An empty result gives an empty sequence, so nothing
        // is emitted.
        return generateSequence { if (moveToNext()) this else null }
    }
}
