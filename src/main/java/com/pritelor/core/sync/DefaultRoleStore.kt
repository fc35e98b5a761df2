/*
 * Keeps user roles in a SQLCipher table described by RolesTable and offers saving, reading and
 * clearing them as RxJava streams. Each method checks the database once, when called: if it is
 * null or closed, saving and reading give an empty Flowable and clearing gives false. Otherwise
 * the database work runs again on each subscription, so subscribing twice writes or reads twice.
 * Every stream terminates only after its transaction ends or its cursor is closed.
 */
package com.pritelor.core.sync

import android.content.ContentValues
import com.selbero.azimov.util.CursorUtils
import com.selbero.azimov.util.Logger
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import net.sqlcipher.Cursor
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Default implementation
 */
class DefaultRoleStore(val database: SQLiteDatabase?) : RoleStore {
    companion object {
        var tag = "DefaultRoleStore"
    }

    /**
     * Rows are written with replace, so a role whose id is already stored, or repeats in the list,
     * overwrites the earlier row; for [(a, X), (a, Y)] both roles are emitted but only the row (a,
     * Y) remains.
     */
    override fun saveRoles(roleList: List<Role>): Flowable<Role> =
        database.takeIf {
            it != null && it.isOpen
        }?.let { db ->
            Flowable.create(FlowableOnSubscribe<Role> { subscriber ->
                db.beginTransaction()
                var error: Throwable? = null
                try {
                    roleList.forEach { role ->
                        db.replace(
                            RolesTable.tableName, null, ContentValues().apply {
                                put(RolesTable.idColumn, role.id)
                                put(RolesTable.nameColumn, role.name)
                            }
                        )

                        // A cancelled subscriber stops receiving roles, but the remaining rows are
                        // still written and the transaction still commits.
                        if (!subscriber.isCancelled)
                            subscriber.onNext(role)
                    }

                    db.setTransactionSuccessful()
                } catch (e: SQLException) {
                    // On error the transaction rolls back and the stream ends with the error.
                    // Roles already emitted are not withdrawn.
                    Logger.debug(tag, "SQLException: ${e.message}")
                    error = e
                } finally {
                    db.endTransaction()
                    // The stream terminates only after endTransaction, so subscribers see
                    // completion or the error after the commit or rollback.
                    if (error != null) {
                        if (!subscriber.isCancelled)
                            subscriber.onError(error)
                    } else
                        subscriber.onComplete()
                }
            }, BackpressureStrategy.BUFFER)
        } ?: Flowable.empty()

    override fun getRoles(): Flowable<Role> =
        database.takeIf {
            it != null && it.isOpen
        }?.let { db ->
            Flowable.create(FlowableOnSubscribe<Role> { subscriber ->
                var cur: Cursor? = null
                var error: Throwable? = null
                try {
                    // All rows are read with no selection or ordering, so roles arrive in whatever
                    // order SQLite returns them.
                    cur = db.query(
                        RolesTable.tableName, RolesTable.columns,
                        null, null, null, null, null
                    )

                    // Values are read by the fixed indices in RolesTable, which match the order of
                    // RolesTable.columns passed to the query.
                    while (cur!!.moveToNext()) {
                        val id = cur!!.getString(RolesTable.idColumnIndex)
                        val roleName = cur!!.getString(RolesTable.nameColumnIndex)
                        // Rows with a null id or name are skipped without error.
                        if (id != null && roleName != null)
                            if (!subscriber.isCancelled)
                                subscriber.onNext(Role(id, roleName))
                    }
                } catch (e: SQLiteException) {
                    // A query error is logged and the stream ends with the error.
                    Logger.debug(tag, "SQLException:  ${e.message}")
                    error = e
                } finally {
                    CursorUtils.close(cur)
                    if (error != null) {
                        if (!subscriber.isCancelled)
                            subscriber.onError(error)
                    } else
                        subscriber.onComplete()
                }
            }, BackpressureStrategy.BUFFER)
        } ?: Flowable.empty()

    /**
     * Emits true only when both the delete and setTransactionSuccessful ran; an SQLException rolls
     * back and emits false rather than an error.
     */
    override fun deleteAllRoles(): Single<Boolean> {
        return database.takeIf {
            it != null && it.isOpen
        }?.let {
            // Inside this lambda it is the SingleEmitter, not the database from the takeIf check.
            Single.create(SingleOnSubscribe<Boolean> {
                database!!.beginTransaction()
                var success = false
                try {
                    try {
                        database.delete(RolesTable.tableName, null, null)
                        database.setTransactionSuccessful()
                        success = true
                    } catch (e: SQLException) {
                        Logger.debug(tag, "SQLException: ${e.message}")
                    }
                } finally {
                    database!!.endTransaction()
                    it.onSuccess(success)
                }
            })
        } ?: Single.just(false)
    }
}
