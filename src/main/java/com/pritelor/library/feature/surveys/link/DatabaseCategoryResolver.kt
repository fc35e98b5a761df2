/*
 * Looks up category objects for an event in the local database in three ways. Session categories
 * come from the event's category serials, and entity categories from its event type's category
 * query. Root categories come from a recursive SQL walk up the category tree. Each method returns
 * a possibly empty list of LinkedObjectDTO tagged "session_category" or "entity_category".
 */
package com.pritelor.library.feature.surveys.link

import com.pritelor.core.db.CursorCloser
import com.pritelor.core.db.QueryExecutor
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.util.toSequence
import com.selbero.azimov.model2.Database
import com.selbero.azimov.model2.Event2 as Event
import com.selbero.azimov.model2.EventType
import com.selbero.azimov.util.Logger
import com.selbero.azimov.util.SqlStatement
import net.sqlcipher.Cursor as SqlCipherCursor
import net.sqlcipher.database.SQLiteException

open class DatabaseCategoryResolver : CategoryResolver {

    override fun getEventSessionCategories(eventId: Long): List<LinkedObjectDTO> {
        return Event(eventId).categorySerials.map { LinkedObjectDTO("session_category", it) }
    }

    override fun getEventEntityCategories(eventId: Long): List<LinkedObjectDTO> {
        val cursor = EventType(eventId).queryCategories()
        try {
            // Rows whose first column is null are dropped, and toList runs inside try, so every
            // row is read before the finally block closes the cursor.
            return cursor.toSequence().mapNotNull { cursor.getString(0)?.let { LinkedObjectDTO("entity_category", it) } }.toList()
        } finally {
            // the cursor is only closed if it is still open
            cursor?.takeUnless { it.isClosed }?.close()
        }
    }

    override fun getEventTypeRootCategories(eventId: Long): List<LinkedObjectDTO> {
        // walk up the category tree of the event type and keep only the top-level categories
        val sql = """
            WITH recursive
                ancestor_of(parent) AS
                    (SELECT event_type_category FROM event_type_event_type_category_links WHERE event_type = ?
                    UNION SELECT parent_ref FROM event_type_category, ancestor_of
                    WHERE event_type_category.serial = ancestor_of.parent)
                SELECT serial FROM event_type_category
                WHERE serial IN ancestor_of AND parent_ref = 0
        """.trimIndent()

        val sqlStatement = SqlStatement(sql)
        sqlStatement.addArg(eventId.toString())
        var cursor: SqlCipherCursor? = null

        // Stays empty if no database is open, the database is closed, or the query throws
        // SQLiteException, which is only logged.
        var list: List<LinkedObjectDTO> = emptyList()
        Database.getOpenDatabase()?.database?.let { database ->
            if (database.isOpen) {
                database.beginTransaction()

                try {
                    cursor = QueryExecutor.execute(database, sqlStatement)
                    // Root category rows are tagged "entity_category", the same type
                    // getEventEntityCategories uses.
                    list = cursor.toSequence().mapNotNull { it.getString(0)?.let { LinkedObjectDTO("entity_category", it) } }.toList()
                    database.setTransactionSuccessful()
                } catch (ex: SQLiteException) {
                    Logger.debug(database.toString(), "SQLException:  ${ex.message}")
                } finally {
                    // Runs on every path; if setTransactionSuccessful was not reached because the
                    // query threw, the transaction is rolled back instead of committed.
                    database.endTransaction()
                    cursor?.let { CursorCloser.close(it) }
                }
            }
        }
        return list
    }
}
