package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * A row of the category table named at construction. Fields are loaded when loadFields runs.
 */
public class Category extends DataObject {
    public static String TAG = "Category";

    private String tableName;

    public static String KEY_SERIAL = "com.selbero.azimov.model.Category.KEY_SERIAL";
    private String sortOrder;
    private int topFilterRef;

    private DataObject.CursorQuery hydrator;

    public Category(final String tableName, final long serial) {
        super(serial);
        this.tableName = tableName;
    }

    /**
     * The attendee categories, in the attached attendee database
     */
    private static final String ATTENDEE_CATEGORY_TABLE = "attendees.attendee_category";

    /**
     * An attendee category
     */
    public Category(final long serial) {
        this(ATTENDEE_CATEGORY_TABLE, serial);
    }

    /**
     * @return true when the attendee database holds attendee categories; false also when it has
     * no such table
     */
    public static boolean hasCategories(Context context) {
        return queryIntValue("SELECT COUNT(*) FROM " + ATTENDEE_CATEGORY_TABLE, 0) > 0;
    }

    /**
     * The attendee categories as rows of _id, name and picture_url, in sort order, limited to the
     * top filter when one is given.
     */
    public static SqlCursorLoader createCategoryLoader(Context context, String topFilter) {
        SqlStatement statement = new SqlStatement();
        statement.append("SELECT serial AS _id, name, picture_url FROM " + ATTENDEE_CATEGORY_TABLE);
        if (topFilter != null && topFilter.length() > 0) {
            statement.append(" WHERE top_filter_ref = ?");
            statement.addArg(topFilter);
        }
        statement.append(" ORDER BY sort_order, name COLLATE NOCASE");
        return new SqlCursorLoader(context, statement);
    }



    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * The query is built once per instance and reused on later loads.
     */
    @Override
    protected void loadFields() {
        if (hydrator == null) {
            prepareQuery();
        }
        hydrator.load(this);
    }

    protected void prepareQuery() {
        hydrator = new CursorQuery("SELECT name, picture_url,  sort_order, top_filter_ref  FROM "
                                   + tableName + " WHERE serial = ?1") {

            @Override
            protected String describe(final DataObject obj) {
                return "hydrate( " + obj.getSerial() + " )";
            }

            // The cursor indexes 0 to 3 follow the SELECT column order in prepareQuery; changing
            // one needs changing the other.
            @Override
            protected void readRow(final DataObject obj, final Cursor cursor) throws SQLException {
                Category category = (Category) obj;
                category.name = DbHelper.getStringOrDefault(cursor, 0, null);
                category.pictureUrl = DbHelper.getStringOrDefault(cursor, 1, null);
                category.sortOrder = DbHelper.getStringOrDefault(cursor, 2, null);
                category.topFilterRef = DbHelper.getIntSafe(cursor, 3);
                close();
            }
        };

    }

    /**
     * Returns "" when no row matches.
     */
    public static String getName(String tableName, long serial) {
        return getSettingValue("SELECT name FROM " + tableName + " WHERE serial=" + serial, "");
    }

    /**
     * Returns 0 when no row matches.
     */
    public static long getParentRef(String tableName, long serial) {
        return queryIntValue("SELECT parent_ref FROM " + tableName + " WHERE serial=" + serial, 0);
    }

    /**
     * Query the database to see if the DataObject is a parent of other DataObjects, and return true if it has any children, false otherwise
     *
     * @param ctx - the current context
     * @return true if the object has any children, any null or exception is false
     */
    public boolean hasChildren(Context ctx)
    {
        // COUNT(*) yields a single row. Any error, including no open database, leaves the result
        // false.
        boolean rv = false;
        try {
            DbHelper database =
                Database.getOpenDatabase();
            String query = "SELECT COUNT(*)" +
                           " FROM " + getTableName() +
                           " WHERE parent_ref=" + getSerial();
            Cursor cursor = database.rawQuery(query);
            // return true only if there is more than 0 rows that have this DataObject as a parent
            while (cursor.moveToNext()) {
                rv = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch (Throwable e) {
            Logger.error(TAG, "hasChildren( " + getSerial() + " )", e);
        }
        return rv;
    }

    /**
     * Looks two levels down by default.
     */
    public Set<Long> getLeafCategories(Context context) {
        return getLeafCategories(context, 2);
    }

    /**
     * levelCount 1 takes direct children, 2 adds grandchildren and 3 adds great-grandchildren.
     * Values below 1 act as 1 and values above 3 act as 3. Returns an empty set on any error.
     */
    public Set<Long> getLeafCategories(Context context, final int levelCount) {

        Set<Long> leafCategorySerials = new HashSet<>();

        try {
            SqlStatement sql = new SqlStatement();

            final boolean attendee2Session = DbHelper.fieldExists(Database.getOpenDatabase(),
                                                                  getTableName(), "show_in_filters");

            // When the table has show_in_filters, matching is limited to rows with
            // show_in_filters=1. Otherwise "AND 1" keeps the SQL valid without filtering anything.
            final String extraClause = attendee2Session ? " AND show_in_filters=1" : "AND 1";

            sql.append("SELECT ec.serial FROM " + getTableName() + " ec WHERE (   ec.parent_ref = ? ");

            String serial = Long.toString(getSerial());

            // Every placeholder is bound to this same serial, in the order the clauses are
            // appended.
            sql.addArg(serial);

            if (levelCount > 1) {
                sql.append("" +
                           "   OR ec.parent_ref IN (SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?)" + extraClause);
                sql.addArg(serial);
            }

            if (levelCount > 2) {
                sql.append("" +
                           "   OR ec.parent_ref in (SELECT serial FROM " + getTableName() + " WHERE parent_ref IN " +
                           "(SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?))");
                sql.addArg(serial);
            }

            // Drops any row that is itself a parent of another row, so only leaves remain.
            sql.append(" ) AND ec.serial NOT IN (SELECT parent_ref FROM " + getTableName() + " WHERE 1 " + extraClause + ")");

            DbHelper database =
                Database.getOpenDatabase();
            Cursor cursor = database.runQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long result = cursor.getLong(0);
                    leafCategorySerials.add(result);
                }
                cursor.close();
            }

        } catch (Throwable e) {
            Logger.error(TAG, "getLeavesCategories", e);
        }
        return leafCategorySerials;
    }
}
