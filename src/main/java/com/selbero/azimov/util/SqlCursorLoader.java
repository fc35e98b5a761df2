package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selbero.azimov.model2.Database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This is a cursor loader that can take a sql statement to execute
 * (instead of a table list)
 *
 * You can execute any statement, or do a simple table query.
 * Use this instead of CursorLoader when you want to retrieve more complex data.
 *
 */
public class SqlCursorLoader extends CursorLoader {

    private SQLiteDatabase database;
    private Loader<Cursor>.ForceLoadContentObserver observer;
    private String sql;
    private String table;
    private String orderBy;
    private boolean distinct;

    /**
     * Create the loader with a database helper
     *
     * @param context The activity
     * @param database the database helper
     * @param sql    SQL statement
     * @param args   list or arguments
     */
    private SqlCursorLoader(Context context, DbHelper database, String sql, String[] args) {
        super(context);
        // With a null helper, database stays null and loadInBackground() returns null.
        if (database != null) {
            this.database = database.getDatabase();
        }
        // This observer is registered on each cursor that loadInBackground() loads.
        observer = new Loader.ForceLoadContentObserver();
        this.sql = sql;
        this.setSelectionArgs(args);
    }

    /**
     * Create the loader from a statement, get the open database instance
     * @param context The context
     * @param statement The statement
     */
    public SqlCursorLoader(Context context, SqlStatement statement) {
        // Uses whichever database Database.getOpenDatabase() returns at construction time.
        this(context, Database.getOpenDatabase(), statement.getSql(), statement.getArgs());
    }

    /**
     * Create the loader from a statement
     * @param context The context
     * @param statement The statement
     * @param db The database
     */
    public SqlCursorLoader(Context context, SqlStatement statement, SQLiteDatabase db) {
        this(context, db, statement.getSql(), statement.getArgs());
    }

    /**
     * Create the loader with a database
     *
     * @param context The activity
     * @param db the database
     * @param sql    SQL statement
     * @param args   list or arguments
     */
    public SqlCursorLoader(Context context, SQLiteDatabase db, String sql, String[] args) {
        super(context);
        this.database = db;
        observer = new Loader.ForceLoadContentObserver();
        this.sql = sql;
        this.setSelectionArgs(args);
    }

    /**
     * Creates an empty cursor, that returns no values
     *
     * @param context The context
     * @return The loader
     */
    public static SqlCursorLoader createEmpty(Context context) {
        SqlStatement statement = new SqlStatement();
        // "WHERE 0" is always false, so the cursor has no rows. Aliasing a column as _id still
        // gives the cursor the column that Android's CursorAdapter requires.
        statement.append("SELECT 1 AS _id WHERE 0");
        return new SqlCursorLoader(context, statement);
    }

    /*
     * Standard query loader
     */
    public SqlCursorLoader(Context context, SQLiteDatabase db, String table, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        // No content URI is passed; loadInBackground() queries the table field directly.
        super(context, null, projection, selection, selectionArgs, sortOrder);
        this.database = db;
        observer = new Loader.ForceLoadContentObserver();
        this.table = table;
    }

    public SqlCursorLoader(Context context, SQLiteDatabase db, boolean distinct, String table,
                           String[] projection, String
                                   selection, String[] selectionArgs, String sortOrder, String orderBy) {
        // Delegates to the standard query constructor, then sets the extra fields.
        this(context, db, table, projection, selection, selectionArgs, sortOrder);
        this.distinct = distinct;
        this.orderBy = orderBy;
    }

    /*
     * Method to execute in the background thread
     */
    @Override
    public Cursor loadInBackground() {

        // A missing or closed database returns null and never throws.
        if (database != null && database.isOpen()) {

            // Execute a raw SQL query
            Cursor cursor = null;

            if (sql != null) {
                try {
                    // Raw SQL errors are logged and leave the cursor null. The table query in the
                    // else branch is not wrapped, so its exceptions propagate.
                    cursor = database.rawQuery(sql, getSelectionArgs());
                } catch (Exception ex) {
                    Logger.error(this, "SQL ERROR", ex);
                }
            } else {
                // Standard table query
                cursor = database.query(distinct, table, getProjection(), getSelection(),
                        getSelectionArgs(), null, null, orderBy != null ? orderBy : getSortOrder(), null);
            }

            // Force loading of the rows from the database in the background thread
            if (cursor != null) {
                cursor.getCount();
                // The observer is registered only on a non-null cursor.
                cursor.registerContentObserver(observer);
            }

            // The result can be null when the raw query failed.
            return cursor;

        }

        // No database, return null
        return null;

    }

}
