package com.pritelor.core.db

import com.selbero.azimov.util.SqlStatement
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

/**
 * Runs SQL statements, with their arguments bound as parameters.
 */
object QueryExecutor {

    /**
     * @return the cursor over the statement's rows; the caller closes it
     */
    @JvmStatic
    fun query(database: SQLiteDatabase, statement: SqlStatement): Cursor =
            database.rawQuery(statement.sql, statement.args)

    /**
     * The same as [query].
     */
    @JvmStatic
    fun execute(database: SQLiteDatabase, statement: SqlStatement): Cursor = query(database, statement)
}
