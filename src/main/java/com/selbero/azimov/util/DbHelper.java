package com.selbero.azimov.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.Database;

import java.io.File;
import java.util.Date;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Helper around an SQLCipher database with convenience methods for direct SQL access.
 */
public class DbHelper {
    /**
     * DB
     */
    private SQLiteDatabase database;
    /**
     * The current SQLCipher password for the DB
     */
    private String password = null;

    /**
     * Default, loads the SQLCipher native libraries
     */
    public DbHelper() {
        // SQLCipher's native libraries must be loaded before any database is opened; the other two
        // constructors do not load them.
        SQLiteDatabase.loadLibs(Controller.getAppContext());
    }


    /**
     * Password
     */
    public DbHelper(String password) {
        // A null password is passed to SQLCipher as an empty string when open() runs.
        this.password = password;
    }


    /**
     * Wrap an already opened database
     */
    public DbHelper(SQLiteDatabase mDb) {
        // The wrapped database is used as it is; ensureOpen() only opens a file while this field
        // is null.
        database = mDb;
    }


    /**
     * Getter
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }


    /**
     * Open a database, this database is ready/writeable.
     */
    public void open(File file) throws SQLiteException {
        // If openDatabase throws, the assignment does not happen and the previous database
        // reference is kept.
        database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), password == null ? "" : password,
                null, SQLiteDatabase.OPEN_READWRITE);
        Logger.info("com.selbero.azimov.util.SqliteDB",
                "open() mDb=" + (database == null ? "null" : "not null"));
    }


    /**
     * Close the database, if it is open.
     */
    public void close() {
        try {
            if (database != null) {
                database.close();
                Log.v("com.selbero.azimov.util.SqliteDB", "mDb closed");
                // Clearing the field lets ensureOpen() reopen the preferred file on the next query
                // and keeps finalize() from closing it again.
                database = null;
            }
        } catch (SQLiteException e) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "close", e);
        }
    }


    /**
     * If we get a null or a zero length string from the database we should return the defaulValue instead
     */
    public static String getStringOrDefault(Cursor c, int column, String defaultValue) {
        String res = c.getString(column);
        // Both NULL and empty text fall back to defaultValue, which may itself be null.
        if (res == null || res.equals("")) {
            res = defaultValue;
        }
        return res;
    }


    /**
     * A more strict version of getInt(). If reading the value as an int fails, the string value is parsed instead;
     * 0 is returned when that fails too.
     */
    public static int getIntSafe(Cursor c, int col) {
        // NULL yields 0, the same as a stored 0, so callers cannot tell them apart.
        if (!c.isNull(col)) {
            try {
                return c.getInt(col);
            } catch (SQLiteException e1) {
                // Fallback parse: text "42" gives 42, while "4.2", "abc" or a value beyond int
                // range give 0.
                try {
                    String tmp = c.getString(col);
                    if (tmp != null) {
                        return Integer.parseInt(tmp);
                    }
                } catch (NumberFormatException e2) {
                    // To bad
                }
            }
        }

        return 0;
    }


    /**
     * Return the double value of the column, or null in case the DB value is null
     */
    public static Double getDoubleOrNull(Cursor c, int col) {
        // The isNull check keeps a NULL from being read as 0.0.
        return c.isNull(col) ? null : c.getDouble(col);
    }


    /**
     * Return a Date object from a cursor holding an iso8601 date string
     */
    public static Date getDate(Cursor c, int col) {
        if (c.isNull(col)) {
            // NULL maps to null; text of any other shape than the one below goes to parseDatetime.
            return null;
        }

        final String tmp = c.getString(col);

        // Values with a time part ("xxxx-xx-xxTxx:xx") are parsed as ISO 8601,
        // plain dates ("xxxx-xx-xx") as datetime.
        if (tmp.length() > 11 && tmp.charAt(10) == 'T') {
            return DateUtil.parseIso8601(tmp);
        } else {
            return DateUtil.parseDatetime(tmp);
        }
    }


    public static String formatDate(Date d) {
        return DateUtil.formatDatetimeLegacy(d);
    }


    // Wrap some functions on SQLiteDatabase
    /**
     * Just wraps the same function in SQLiteDatabase, no need to explain the parameters.
     * <p>
     * Remember to use bind functions when creating your own statements.
     */
    public SQLiteStatement compileStatement(String sql) throws SQLException {
        // Unlike the query wrappers, this does not call ensureOpen(), so the database must already
        // be open.
        return database.compileStatement(sql);
    }


    /**
     * Just wraps the same function in SQLiteDatabase, no need to explain the parameters.
     * <p>
     * Callers of this method must close the returned cursor.
     * <p>
     * Remember: use getDate() when fetching dates.
     */
    public Cursor rawQuery(String sql) throws SQLException {
        // Opens the preferred database file on first use, so a helper built with a password or no
        // arguments needs no explicit open().
        ensureOpen();
        return database.rawQuery(sql, null);
    }


    /**
     * Just wraps the same function in SQLiteDatabase, no need to explain the parameters.
     * <p>
     * Callers of this method must close the returned cursor.
     * <p>
     * Remember: use getDate() when fetching dates.
     */
    public Cursor rawQueryWithArgs(String sql, String[] args) throws SQLException {
        ensureOpen();
        return database.rawQuery(sql, args);
    }


    /**
     * Ensure database access: open the preferred database file if no database is open.
     */
    private void ensureOpen() {
        if (this.database == null) {
            // Uses this helper's password; a wrapped database is never replaced here because the
            // field is already set.
            this.open(Database.getPreferredFile());
        }
    }


    /**
     * Run a query
     */
    public Cursor runQuery(final SqlStatement statement) {
        ensureOpen();
        return database.rawQuery(statement.getSql(), statement.getArgs());
    }


    /**
     * Run a query
     */
    public Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        ensureOpen();
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }


    /**
     * Execute a SQL statement
     */
    public void execSql(final String sql) {
        ensureOpen();
        database.execSQL(sql);
    }


    /**
     * Start a transaction
     */
    public void beginTransaction() {
        ensureOpen();
        // Begin, setTransactionSuccessful and end must all run on the same open database; a
        // close() in between makes the later calls open a fresh one.
        database.beginTransaction();
    }


    /**
     * Set the state of the transaction
     */
    public void setTransactionSuccessful() {
        ensureOpen();
        database.setTransactionSuccessful();
    }


    /**
     * End the transaction
     */
    public void endTransaction() {
        ensureOpen();
        database.endTransaction();
    }


    /**
     * Get the COUNT(*) from a table
     */
    public int countRows(final String table) {
        Cursor c = null;
        int count = 0;

        try {
            // The table name is concatenated into the SQL, so it must be a plain table identifier;
            // it cannot be passed as a bound argument.
            c = rawQuery("SELECT COUNT(*) FROM " + table);

            if (c.moveToFirst()) {
                count = c.getInt(0);
            }

            c.close();
            // Nulling c after closing keeps the finally block from closing it a second time.
            c = null;
        } catch (Throwable t) {
            // Any failure, including a missing table, is logged and reported as 0, the same as an
            // empty table.
            Logger.error("com.selbero.azimov.util.SqliteDB", "count: " + table, t);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }


    public String queryString(final String table, final String column, final String whereClause,
            final String[] whereClauseArgs, final String groupBy, final String having, final String orderBy,
            final String defaultValue) {
        Cursor c = null;
        String res = defaultValue;

        try {
            c = query(table, new String[]{column}, whereClause, whereClauseArgs, groupBy, having, orderBy);

            if (c.moveToFirst()) {
                // If a row exists but the column is NULL, null is returned rather than
                // defaultValue; errors and empty results return defaultValue.
                res = c.getString(0);
            }
        } catch (Throwable t) {
            // No result
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }


    public Integer queryInteger(final String table, final String column, final String whereClause,
            final String[] whereClauseArgs, final String groupBy, final String having, final String orderBy,
            final Integer defaultValue) {
        Cursor c = null;
        Integer res = defaultValue;

        try {
            c = query(table, new String[]{column}, whereClause, whereClauseArgs, groupBy, having, orderBy);
            if (c.moveToFirst()) {
                res = c.getInt(0);
            }
        } catch (Throwable t) {
            // No result
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }


    public long queryLong(final String table, final String column, final String whereClause,
            final String[] whereClauseArgs, final String groupBy, final String having, final String orderBy,
            final long defaultValue) {
        Cursor c = null;
        // There is no finally block: the cursor is closed in the try on success and in the catch
        // when a step after query() throws.
        long res = defaultValue;
        try {
            c = query(table, new String[]{column}, whereClause, whereClauseArgs, groupBy, having, orderBy);
            if (c.moveToFirst()) {
                res = c.getLong(0);
            }
            c.close();
        } catch (Throwable t) {
            // No result
            if (c != null) {
                c.close();
            }
        }

        return res;
    }


    /**
     * Query for binary data. Get the first row, if any, from a cursor, and get the the first value in that row as a byte
     * array.
     *
     * @return the first value from the first row or <code>null</code> if there is no row in the query.
     */
    public byte[] queryBlob(final String table, final String column, final String whereClause,
            final String[] whereClauseArgs, final String groupBy, final String having, final String orderBy) {
        Cursor c = null;
        // Stays null when there is no row, when the value is NULL, or when the query fails.
        byte[] res = null;
        try {
            c = query(table, new String[]{column}, whereClause, whereClauseArgs, groupBy, having, orderBy);

            if (c.moveToFirst()) {
                res = c.getBlob(0);
            }
            c.close();
        } catch (Throwable t) {
            // No result
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }


    /**
     * Get one string value from a query This simply takes the first column of the returned value
     */
    public String queryFirstString(final String query) {
        Cursor c = null;
        // Returns null both for no row and for an error; errors are logged.
        String res = null;
        try {
            c = rawQuery(query);
            if (c.moveToFirst()) {
                res = c.getString(0);
            }
        } catch (Throwable t) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "getString", t);
        } finally {
            CursorUtils.close(c);
        }

        return res;
    }


    /**
     * Get one string value from a query This simply takes the first column of the returned value
     */
    public String queryFirstString(final SqlStatement qry) {
        Cursor c = null;
        String res = null;
        try {
            c = runQuery(qry);
            if (c.moveToFirst()) {
                res = c.getString(0);
            }
            c.close();
        } catch (Throwable t) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "getString", t);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }


    /**
     * Get one double value from a query This simply takes the first column of the returned value
     */
    public Double queryFirstDouble(final String query) {
        Cursor c = null;
        Double res = null;
        try {
            c = rawQuery(query);
            if (c.moveToFirst()) {
                // A NULL in the first column and an empty result both give null.
                res = getDoubleOrNull(c, 0);
            }
            c.close();
        } catch (Throwable t) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "get_double", t);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }


    /**
     * Example: aliasColumn("t", "c", "0", "t.c") returns " t.c" when column c exists in t and " 0
     * AS c" otherwise; the leading space lets the result follow SELECT or a comma.
     */
    public static String aliasColumn(String tbl, String column, String value, String alias) {
        String q;
        if (fieldExists(tbl, column)) {
            q = " " + alias;
        } else {
            q = " " + value + " AS " + column;
        }
        return q;
    }


    public static boolean fieldExists(String tbl, String column) {
        // Checks against the database returned by Database.getOpenDatabase().
        return fieldExists(Database.getOpenDatabase(), tbl, column);
    }


    public static boolean fieldExists(DbHelper db, String tbl, String column) {
        // Cache key, e.g. "fieldExists_event.name"; once stored, the answer is reused, so later
        // schema changes to that table are not seen.
        String key = "fieldExists_" + tbl + "." + column;
        CachePreferences cp = CachePreferences.getInstance();
        boolean fieldExists = false;

        if (!cp.containsKey(key)) {
            // The query only has to compile: a missing column or table makes rawQuery throw, and
            // that is recorded as false.
            String sql = "SELECT " + column + " FROM " + tbl + " LIMIT 0,1";
            try {
                Cursor c = db.rawQuery(sql);
                if (c != null) {
                    fieldExists = true;
                    c.close();
                }
            } catch (Exception e) {
                // Column does not exist
            }
            cp.putBooleanValue(key, fieldExists);
        } else {
            fieldExists = cp.getBooleanValue(key, false);
        }
        return fieldExists;
    }


    /**
     * Check if the table exists, caching the result
     */
    @Deprecated
    public static boolean tableExists(DbHelper db, String tblName) {
        String key = "tableExists_" + tblName;
        CachePreferences cp = CachePreferences.getInstance();
        boolean tableExists = false;

        // A null helper returns false without writing to the cache.
        if (db != null) {
            if (!cp.containsKey(key)) {
                // Unlike fieldExists, errors from this query are not caught here.
                Cursor c = db.rawQueryWithArgs(
                        "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{tblName});

                if (c != null) {
                    if (c.getCount() > 0) {
                        tableExists = true;
                    }
                    c.close();
                }

                cp.putBooleanValue(key, tableExists);
            } else {
                tableExists = cp.getBooleanValue(key, false);
            }
        }

        return tableExists;
    }


    /**
     * Check if the table exists, no caching
     */
    public static boolean tableExistsUncached(DbHelper db, String tblName) {
        boolean tableExists = false;

        // sqlite_master lists only the main schema, so tables in attached databases are not found;
        // db must be non-null.
        Cursor c = db.rawQueryWithArgs(
                "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{tblName});

        if (c != null) {
            if (c.getCount() > 0) {
                tableExists = true;
            }
            c.close();
        }


        return tableExists;
    }


    /**
     * Check if the database has been attached, optionally checking that it's main file has the same name as the given
     * one
     */
    public static boolean isDatabaseAttached(DbHelper db, String databaseName, String databasePath) {

        if (db == null || databaseName == null) {
            return false;
        }

        boolean isAttached = false;

        try {
            String sql = "PRAGMA database_list";

            // Each row holds seq, schema name and file path; columns 1 and 2 are read.
            Cursor c = db.rawQueryWithArgs(sql, null);

            if (c != null) {
                while (c.moveToNext()) {
                    if (databaseName.equals(c.getString(1))) {
                        String tmpName = c.getString(2);
                        // An empty file path counts as not attached.
                        if (!TextUtils.isEmpty(tmpName)) {
                            if (databasePath != null) {
                                // databasePath is compared with the whole file column, not just a
                                // file name.
                                isAttached = tmpName.equals(databasePath);
                            } else {
                                isAttached = true;
                            }
                        }
                        // Stops at the first schema whose name matches.
                        break;
                    }
                }

                c.close();
            }
        } catch (Throwable t) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "isDatabaseAttached: " + databaseName, t);
        }

        return isAttached;
    }


    public static boolean hasColumn(DbHelper db, String tableName, String columnName) {
        Cursor c = db.rawQueryWithArgs("PRAGMA " + tableName + ".table_info(" + columnName + ");", null);
        boolean hasColumn = false;
        try {
            if (c != null) {
                hasColumn = c.moveToNext();
            }
        } finally {
            CursorUtils.close(c);
        }
        return hasColumn;
    }


    /**
     * Make a ?,?,?,?,?,? clause
     */
    public static String placeholders(int count) {
        StringBuilder ph = new StringBuilder();

        // Example: 3 gives "?,?,?"; 0 or a negative count gives an empty string.
        for (int i = 0; i < count; i++) {
            if (ph.length() == 0) {
                ph.append("?");
            } else {
                ph.append(",?");
            }
        }

        return ph.toString();

    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Closes a still-open database when the helper is collected; callers should still call
        // close().
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
