package com.selbero.azimov.data.favorites;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Logger;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.util.DbHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Model that uses the user data base. Provides a query builder
 *
 */
public abstract class DbModel extends DataObject {

    protected DbModel() {
    }

    /**
     * Constructs object using serial
     * @param serial
     */
    protected DbModel(long serial){
        super(serial);
    }

    /**
     * Provides central access to the database, creates the database if needed
     * @return
     */
    public static SQLiteDatabase getDatabase() {
        // Every call goes through the singleton. Because of that, a failed open can delete and
        // recreate the database.
        return UserDatabase.getInstance().getWritableDatabase();
    }

    /**
     * The same database as getDatabase
     */
    public static SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    /**
     * Get's a writable version of the database
     * @param context
     * @return
     */
    @Deprecated
    public static SQLiteDatabase getDatabaseForContext(Context context){
        return UserDatabase.getInstance().getWritableDatabase();
    }

    /**
     * Get's the table name for the data set
     * @return
     */
    @Override
    public String getTableName() {
        // Subclasses must override this. getStringOrDefault and queryInteger pass this value as
        // the table name.
        return null;
    }

    /**
     * Gets the string value of a column, or a default one
     * @param column
     * @param defaultValue
     * @return
     */
    @Override
    public String getStringOrDefault(String column, String defaultValue) {

        // Looks up a single row whose _id equals this object's serial.
        final DbHelper helper = new DbHelper(getDatabase());
        return helper.queryString(
                getTableName(),
                column,
                " _id = ?",
                new String[]{String.valueOf(getSerial())},
                null,
                null,
                null,
                defaultValue
        );
    }

    /**
     * Nothing to release
     */
    @Override
    protected void loadFields() {
    }

    /**
     * Gets the integer value of a query
     * @param column
     * @param defaultValue The default to apply if one can't be found
     */
    @Override
    public Integer queryInteger(String column, Integer defaultValue) {
        final DbHelper helper = new DbHelper(getDatabase());
        return helper.queryInteger(
                getTableName(),
                column,
                "_id = ?",
                new String[]{String.valueOf(getSerial())},
                null, null, null, defaultValue);
    }


    /**
     * QueryBuilder is used to generate query's into the local database
     */
    public static class QueryBuilder {

        private String table;
        private String[] columns;

        private String selection;
        private String[] selectionArgs;
        private String groupBy;
        private String having;

        private String orderBy;
        private String limit;

        /**
         * groupBy, having, orderBy and limit are never set by the builder, so they stay null.
         */
        public static QueryBuilder forTable(String tableName, String columns[]) {
            final QueryBuilder builder = new QueryBuilder();
            builder.table = tableName;
            builder.columns = columns;
            return builder;
        }

        public QueryBuilder where(String whereClause) {
            this.selection = whereClause;
            return this;
        }

        public QueryBuilder whereArgs(String whereArgs[]) {
            this.selectionArgs = whereArgs;
            return this;
        }

        public Cursor query() {

            SQLiteDatabase database = getDatabase();
            if (database != null) {
                try {
                    // Returns null on SQLiteException or when there is no database. Callers must
                    // check for null and close the cursor.
                    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                } catch (SQLiteException sqx) {
                    //Error getting data we report fault and return Null
                    Logger.error("UserDataBase", sqx.getMessage());
                }
            }

            return null;
        }
    }
}
